// Stand-in for the host's helper that takes the words out of a parsed hOCR file.
package com.inet.pdfc.parser;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the words of hOCR.
 */
public class HocrHelper
{
    /**
     * Get the words of a parsed hOCR file: each element of the class ocrx_word with its title properties,
     * e.g. "bbox 36 92 123 110; x_wconf 96; x_fsize 12".
     *
     * @param hocr the parsed file
     * @return the words in the order of the file
     */
    public static List<HocrWord> getOcrWords( Document hocr )
    {
        List<HocrWord> words = new ArrayList<>();
        NodeList elements = hocr.getElementsByTagName( "*" );
        for( int i = 0; i < elements.getLength(); i++ )
        {
            Element element = (Element)elements.item( i );
            if( !List.of( element.getAttribute( "class" ).split( " " ) ).contains( "ocrx_word" ) )
            {
                continue;
            }
            Map<String, String> title = new HashMap<>();
            for( String property : element.getAttribute( "title" ).split( ";" ) )
            {
                String[] nameValue = property.trim().split( " ", 2 );
                title.put( nameValue[0], nameValue.length > 1 ? nameValue[1].trim() : "" );
            }
            String[] box = title.get( "bbox" ).split( " +" );
            int x0 = Integer.parseInt( box[0] );
            int y0 = Integer.parseInt( box[1] );
            Rectangle area = new Rectangle( x0, y0, Integer.parseInt( box[2] ) - x0, Integer.parseInt( box[3] ) - y0 );
            int size = title.containsKey( "x_fsize" ) ? Integer.parseInt( title.get( "x_fsize" ) ) : area.height;
            Font font = new Font( title.getOrDefault( "x_font", Font.SERIF ), Font.PLAIN, size );
            words.add( new HocrWord( element.getTextContent().trim(), area, font ) );
        }
        return words;
    }
}
