package com.welnevia;

/**
 * What a channel offers beyond the calls every channel has; the channel adapter returns it from
 * hasSupport.
 */
public class FunctionStated {
}
