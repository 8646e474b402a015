/* Stand-in for the Umeng share SDK's Config (not served by any registry): its switches. */
package com.umeng.socialize;

public class Config {
    /** Whether the SDK shows its own editor before sharing; this stand-in never shows one. */
    public static boolean OpenEditor = true;
}
