package com.engine;

/**
 * An event for the native engine, as WDKernel.nativeSendEvent takes it. Nothing in Java makes or
 * reads one, so it has no members.
 */
public class EngineEvent {
}
