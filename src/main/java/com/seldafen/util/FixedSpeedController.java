package com.seldafen.util;

/**
 * This class has no members.
 */
public class FixedSpeedController {
}
