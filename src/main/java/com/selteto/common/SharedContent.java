package com.selteto.common;

/**
 * What the game shares through a channel.
 */
public class SharedContent {
}
