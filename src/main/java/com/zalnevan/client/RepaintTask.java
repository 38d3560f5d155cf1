/*
 * Runnable that requests a table repaint through its renderer whenever it runs.
 */
package com.zalnevan.client;

final class RepaintTask implements Runnable
{

   private BilliardTable table = null;

   RepaintTask(final BilliardTable _table)
   {
      table = _table;
   }

   public final void run()
   {
      table.renderer.requestRepaint(true, null);
   }
}
