/*
 * Masks offensive words and, optionally, e-mail-like tokens in a text without changing its length.
 * censor splits a lower-cased copy into words made of letters, digits and '@', asks isProfane
 * about each word, and overwrites the matching positions in the output with the mask character
 * through maskRange. isProfane folds accented letters to plain ones, lets through any word that
 * starts with an allowed entry, then applies the e-mail rule and the word lists in turn.
 */
package com.zalnevan.engine;

public abstract class ProfanityFilter {
  
  private static final String[] exactWords = new String[0];
  
  private static final String[] containedWords = new String[] { "asshole", "arsehole", "bastard", "bollock", "bollox", 
      "cocksuck", "cunt", "dildo", "dyke", "ejaculate", "fanny", "fudgepack", "foreskin", "fuck", "jism", "jizz", 
      "masterb", "masturb", "motherfuc", "nigger", "n1gger", "nigga", "penis", "piss", "plss", "prick", "pussy", 
      "scrotum", "shit", "sh1t", "testicles", "twat", "vagina", "whore" };

  private static final String[] prefixWords = new String[] { "bugger", "clit", "cyber", "dick", "felch", "fuk", 
      "kraut", "minge", "queer", "rape", "shemale", "shlt", "slut", "tvvat", "vvank", "wank", "wop" };

  private static final String[] wholeWords = new String[] { "anal", "arse", "ass", "bitch", "bitchs", "bitches", 
      "c0ck", "c0cks", "cock", "cocks", "coon", "coons", "cums", "cumming", "foad", "fuc", "koon", "paki", "pakis", 
      "paedo", "paedos", "pedo", "pedos", "stfu", "tit", "tits", "vag" };

  private static final String[] allowedWords = new String[] { "dickenson", "dickinson", "dickov", "dicky", "misshit", 
      "scunthorpe", "scunty" };

  /**
   * text must not be null; the result always has the same length as text.
   */
  public static String censor(String text, boolean blockEmails) {

    // the mask character is reserved, so existing ones are replaced first
    StringBuffer result = new StringBuffer(text.replace('¿', '?'));    
    // Words are found in this copy but masked in result by index. Lowering one character at a time
    // keeps the same positions.
    StringBuffer lower = new StringBuffer(text);
    for (int i = 0; i < lower.length(); ++i) {

      lower.setCharAt(i, Character.toLowerCase(lower.charAt(i)));
    }
    int wordStart = -1;
    boolean inWord = false;
    
    for (int i = 0; i < lower.length(); ++i) {

      char ch;
      // Letters, digits and '@' make up a word. The last character always closes the current word.
      if ((Character.isLetterOrDigit(ch = lower.charAt(i)) || ch == '@') && i != lower.length() - 1) {
        
        if (!inWord) {

          wordStart = i;
          inWord = true;
        } 
      } else if (inWord) {
        
        // A word running to the end of the text keeps its final letter or digit. Otherwise it ends
        // before the separator.
        int wordEnd = !Character.isLetterOrDigit(ch) ? i : lower.length();
        inWord = false;
        // The word is cut from the lower-cased copy, so it is compared against lower-case list
        // entries.
        char[] chars = new char[wordEnd - wordStart];
        lower.getChars(wordStart, wordEnd, chars, 0);
        String word = new String(chars);
        if (isProfane(word, blockEmails)) {

          // The whole word is masked, not just the part that matched, so a six-letter word holding
          // a listed substring becomes six mask characters.
          maskRange(result, wordStart, wordEnd);
        }

        wordStart = -1;
      }
    }

    return result.toString();
  }

  private static boolean isProfane(String word, boolean blockEmails) {

    char[] chars;
    int length = (chars = word.toCharArray()).length;
    
    boolean hasAccent = false;

    // Finding one accented character is enough, because the replacements below fold all of them at
    // once.
    for (int i = 0; i < length; ++i) {

      char ch = chars[i];
      if ("àáâãäåèéêëìíîïñòóôõöùúûüÿý".indexOf(ch) != -1) {

        hasAccent = true;
        break;
      } 
    }

    if (hasAccent) {

      word = word.replace('à', 'a').replace('á', 'a').replace('â', 'a').replace('ã', 'a').replace('ä', 'a')
          .replace('å', 'a').replace('è', 'e').replace('é', 'e').replace('ê', 'e').replace('ë', 'e')
          .replace('ì', 'i').replace('í', 'i').replace('î', 'i').replace('ï', 'i').replace('ñ', 'n')
          .replace('ò', 'o').replace('ó', 'o').replace('ô', 'o').replace('õ', 'o').replace('ö', 'o')
          .replace('ù', 'u').replace('ú', 'u').replace('û', 'u').replace('ü', 'u').replace('ÿ', 'y')
          .replace('ý', 'y');
    }

    // Allowed entries match as prefixes and are checked first, so a word that begins with one
    // passes even if it also holds a listed substring or an '@'.
    for (String allowed : allowedWords) {

      if (word.indexOf(allowed) == 0) {

        return false;
      }
    }

    if (blockEmails) {

      String candidate = word;

      boolean isEmail;
      String local;
      String domain;

      int atIndex;
      
      // a single '@' with text on both sides looks like an e-mail address
      if ((atIndex = word.indexOf("@")) == -1) {

        isEmail = false;
      } else {

        local = candidate.substring(0, atIndex);
        // Only a single '@' with text on both sides counts: "a@b" is treated as an e-mail, while
        // "@b", "a@" and "a@b@c" are not.
        isEmail = atIndex != candidate.length() ? (domain = candidate.substring(atIndex + 1)).indexOf("@") == -1
            && local.length() != 0 && domain.length() != 0 : false;
      }

      if (isEmail) {

        return true;
      }
    }

    for (String exact : exactWords) {
      if (word.equals(exact)) {

        return true;
      }
    }

    // Contained entries match anywhere in the word, prefix entries only at its start, and whole
    // entries only as the entire word.
    for (String contained : containedWords) {

      if (word.indexOf(contained) != -1) {
        return true;
      }
    }

    for (String prefix : prefixWords) {

      if (word.indexOf(prefix) == 0) {

        return true;
      }
    }

    for (String whole : wholeWords) {

      if (word.equals(whole)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Overwrites positions start to end - 1; this stays in bounds because result and the lower-cased
   * copy have the same length.
   */
  private static void maskRange(StringBuffer buffer, int start, int end) {

    for (int i = start; i < end; ++i) {

      buffer.setCharAt(i, '¿');
    }

  }
}
