/*
 * Four states of a clip player: setup, idle, streaming a clip, draining.
 */
package com.zalnevan.client;

enum AudioStatus
{
   INITIALIZING,
   AVAILABLE,
   STREAMING,
   CONCLUDING;
}
