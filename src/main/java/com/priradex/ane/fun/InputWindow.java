package com.priradex.ane.fun;

/**
 * Only the type of NPlayerActivity's field iw, which nothing uses.
 */
public class InputWindow
{
}
