/*
 * Adds nothing and behaves exactly as seNotesProvider under its own class name.
 */
package seltavan.com.senotes;

public class seNotesProvider_2x1 extends seNotesProvider
{

}
