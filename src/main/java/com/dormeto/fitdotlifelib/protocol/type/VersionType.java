package com.dormeto.fitdotlifelib.protocol.type;

/**
 * Version_no marks data that carries no version information.
 */
public enum VersionType{

    Version_no, // version 정보가 없다.
    Version_1,
    Version_2

}
