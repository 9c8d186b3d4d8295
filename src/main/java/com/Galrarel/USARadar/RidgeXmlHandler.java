/*
 * A SAX handler that fills an AppState from radar XML. A ridge element whose four corner
 * attributes all parse adds a radar item, the text of each f element is added as an image URL, and
 * a rad element sets the image size. isValid reports whether the AppState ended up with data.
 */
package com.Galrarel.USARadar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class RidgeXmlHandler extends XmlParseHandler {

    private AppState data = null;

    RidgeXmlHandler(Preferences pref, AppState data) {
        super(pref);
        this.data = data;
    }

    @Override
    public final boolean isValid() {
        // A null AppState counts as invalid rather than throwing.
        return data == null ? false : data.hasData();
    }

    public final AppState getData() {
        return data;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName != null) {
            if (localName.compareTo("f") == 0) {
                // The text buffer is filled by the base handler; an empty f element adds no URL.
                if (text.length() > 0) {
                    data.addImageUrl(text.toString());
                }
            }
        }
        // The buffer is cleared after every element, so one element's text does not carry into the
        // next.
        text.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.compareTo("ridge") == 0) {
            String ullt = attributes.getValue("ullt");
            String ulln = attributes.getValue("ulln");
            String rblt = attributes.getValue("rblt");
            String rbln = attributes.getValue("rbln");
            // SAX getValue returns null for a missing attribute, and that null is passed on as is.
            String nexrad = attributes.getValue("n");

            double[] coord = new double[4];

            // A ridge item is added only when all four coordinates parse, stopping at the first
            // failure. The attributes ullt, ulln, rblt and rbln fill coord 0 to 3 in that order,
            // and are handed on as south, north, west and east.
            if (parseDoubleInto(ullt, coord, 0) &&
                    parseDoubleInto(ulln, coord, 1) &&
                    parseDoubleInto(rblt, coord, 2) &&
                    parseDoubleInto(rbln, coord, 3)) {
                // w and h fall back to 840 and 800 through parseIntOrDefault.
                data.addRadarItem(nexrad, coord[2], coord[0], coord[1], coord[3],
                        parseIntOrDefault(attributes.getValue("w"), 840),
                        parseIntOrDefault(attributes.getValue("h"), 800));
            }
        } else if (localName.compareTo("rad") == 0) {
            String sz = attributes.getValue("zoom");
            // The zoom attribute falls back to 100 through parseIntOrDefault.
            int size = parseIntOrDefault(sz, 100);
            data.setImageSize(size);
        }
    }
}
