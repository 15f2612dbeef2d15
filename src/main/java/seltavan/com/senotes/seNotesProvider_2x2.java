package seltavan.com.senotes;

/**
 * Provider of the large widget. This class has no code of its own, so all of its behaviour comes from seNotesProvider.
 */
public class seNotesProvider_2x2 extends seNotesProvider
{

}
