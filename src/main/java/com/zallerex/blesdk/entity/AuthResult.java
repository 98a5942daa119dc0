/*
 * Empty marker object passed to the auth result callback when the challenge succeeds.
 */
package com.zallerex.blesdk.entity;

public class AuthResult {
}
