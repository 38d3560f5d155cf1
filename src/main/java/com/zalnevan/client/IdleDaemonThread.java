/*
 * Starts itself on construction as a daemon thread that sleeps until interrupted, never keeping
 * the JVM alive.
 */
package com.zalnevan.client;

final class IdleDaemonThread extends Thread
{
  IdleDaemonThread()
  {
    setDaemon(true);
    start();
  }
  
  public final void run()
  {
    try
    {
      while(true)
      {
        Thread.sleep(Long.MAX_VALUE);
      }
    }
    catch(InterruptedException ie)
    {
      return;
    }
  }
}
