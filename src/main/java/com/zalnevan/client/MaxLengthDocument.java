/*
 * A Swing plain-text document that caps its content at maxLength characters by cutting off inserts
 * that would exceed it.
 */
package com.zalnevan.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class MaxLengthDocument extends PlainDocument
{
   private static final long serialVersionUID = 18107;
   
   private final int maxLength;

   public MaxLengthDocument(final int maxLength)
   {
      this.maxLength = maxLength;
   }

   public final void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException
   {
      if (str == null)
      {
         return;
      }
      // Room left; with maxLength 10, length 8 and an insert of "abcd", only "ab" is inserted.
      final int possibleLength = maxLength - getLength();
      if (str.length() <= possibleLength)
      {
         super.insertString(offs, str, a);
      }
      else
      {
         super.insertString(offs, str.substring(0, possibleLength), a);
      }
   }
}
