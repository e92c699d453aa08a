package com.bririno.janus.monitoring;

/**
 * Declares no members, so it holds no state or behaviour.
 */
class StatusManager {}
