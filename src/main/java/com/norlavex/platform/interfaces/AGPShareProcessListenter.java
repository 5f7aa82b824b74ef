package com.norlavex.platform.interfaces;

/**
 * Share listener kept by AGPHelper2; no result is reported through it yet.
 */
public interface AGPShareProcessListenter {
}
