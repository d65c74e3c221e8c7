package com.tellano.pro;

/**
 * What DataBaseConnection.loadProfile returns; nothing reads a member of it.
 */
public class Profile {

}
