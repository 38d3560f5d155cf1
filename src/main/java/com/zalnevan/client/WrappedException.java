/*
 * Unchecked exception that carries a checked Exception as its cause.
 */
package com.zalnevan.client;

public final class WrappedException extends RuntimeException
{
   private static final long serialVersionUID = 18107;

   public WrappedException(final Exception cause)
   {
      super(cause);
   }
}
