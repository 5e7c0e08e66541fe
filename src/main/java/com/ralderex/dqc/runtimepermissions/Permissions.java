package com.ralderex.dqc.runtimepermissions;

/**
 * Permissions
 * grant the state of permission
 */
enum Permissions {
    GRANTED, //User has clicked Grant button.
    DENIED, //User has clicked Deny button.
    NOT_FOUND //No permission was found in the Manifest.xml file.
}
