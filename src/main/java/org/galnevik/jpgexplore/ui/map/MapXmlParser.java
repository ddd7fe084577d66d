/*
 * Turns a map XML resource into MapData in one pass over pull-parser events. Tags nest as map,
 * then level, then container, and an object may sit in a container or directly in a level. Each
 * depth has one builder field: its start tag creates it, and its end tag builds it, attaches the
 * result to the parent builder and clears it. A non-null field therefore means that tag is open,
 * which is how the handlers catch missing parents, self-nesting and unclosed tags.
 */
package org.galnevik.jpgexplore.ui.map;

import android.content.res.XmlResourceParser;

import b.b.a_2;

import app.util.FormatException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MapXmlParser {
    private final XmlResourceParser parser;
    private final MapView mapView;

    /**
     * Open builders, one per nesting depth; null means no tag of that kind is open.
     */
    private MapData.MapDataBuilder mapBuilder;
    private MapLevel.MapLevelBuilder levelBuilder;
    private MapContainer.MapContainerBuilder containerBuilder;
    private MapObject.MapObjectBuilder objectBuilder;

    /**
     * Set when the map end tag closes; once it is set, a second map start tag fails.
     */
    private MapData map;

    MapXmlParser(XmlResourceParser parser, MapView mapView) {
        this.parser = parser;
        this.mapView = mapView;
    }

    /**
     * Looks the id up through the view and turns a null result into FormatException, so no builder
     * receives a null path from here.
     */
    private a_2 resolvePath(String id) throws FormatException {
        a_2 path = mapView.a(id);

        if (path == null) {
            throw new FormatException("Path not found: " + id);
        }

        return path;
    }

    /**
     * Building the container runs its id, type and path checks. The result goes to the open level,
     * whose addChild also files it by container type, and clearing the field lets the next
     * container start.
     */
    private void endContainer() throws FormatException, XmlPullParserException {
        if (levelBuilder == null) {
            throw new XmlPullParserException("Container end tag without parent level tag");
        }

        if (containerBuilder == null) {
            throw new XmlPullParserException("Container end tag without start");
        }

        levelBuilder.addChild(containerBuilder.build());

        containerBuilder = null;
    }

    /**
     * Needs an open level and no open container. Attributes are applied in document order, and any
     * attribute other than name, path or type aborts the parse.
     */
    private void startContainer() throws FormatException, XmlPullParserException {
        if (levelBuilder == null) {
            throw new XmlPullParserException("Container start tag without parent level tag");
        }

        if (containerBuilder != null) {
            throw new XmlPullParserException("Inherited container start tag is not allowed");
        }

        containerBuilder = new MapContainer.MapContainerBuilder();

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);

            switch (attributeName) {
                case "name":
                    containerBuilder.setId(parser.getAttributeResourceValue(i, 0));
                    break;
                case "path":
                    containerBuilder.setPath(resolvePath(parser.getAttributeValue(i)));
                    break;
                case "type":
                    containerBuilder.setType(ContainerType.fromLabel(parser.getAttributeValue(i)));
                    break;
                default:
                    throw new XmlPullParserException("Unknown container attribute: " + attributeName);
            }
        }
    }

    /**
     * Dispatches by tag name, and any name other than the four known ones aborts; each handler
     * checks that its own tag is open.
     */
    private void endElement() throws FormatException, XmlPullParserException {
        String tagName = parser.getName();

        switch (tagName) {
            case "map":
                endMap();
                break;
            case "level":
                endLevel();
                break;
            case "container":
                endContainer();
                break;
            case "object":
                endObject();
                break;
            default:
                throw new XmlPullParserException("Not supported end tag: " + tagName);
        }
    }

    /**
     * Levels cannot nest, so the level count has not changed since startLevel numbered this level,
     * and its position in the map equals its number.
     */
    private void endLevel() throws FormatException, XmlPullParserException {
        if (mapBuilder == null) {
            throw new XmlPullParserException("Level end tag without parent map tag");
        }

        if (levelBuilder == null) {
            throw new XmlPullParserException("Level end tag without start");
        }

        mapBuilder.addLevel(levelBuilder.build());

        levelBuilder = null;
    }

    /**
     * Numbers the level by how many levels the map already holds, so the first is 0 and the second
     * 1. Only name and path attributes are accepted.
     */
    private void startLevel() throws FormatException, XmlPullParserException {
        if (mapBuilder == null) {
            throw new XmlPullParserException("Level start tag without parent map tag");
        }

        if (levelBuilder != null) {
            throw new XmlPullParserException("Inherited level start tag is not allowed");
        }

        levelBuilder = new MapLevel.MapLevelBuilder();
        levelBuilder.setNumber(mapBuilder.getLevelCount());

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);

            switch (attributeName) {
                case "name":
                    levelBuilder.setId(parser.getAttributeResourceValue(i, 0));
                    break;
                case "path":
                    levelBuilder.setPath(resolvePath(parser.getAttributeValue(i)));
                    break;
                default:
                    throw new XmlPullParserException("Unknown level attribute: " + attributeName);
            }
        }
    }

    private void endMap() throws XmlPullParserException {
        if (mapBuilder == null) {
            throw new XmlPullParserException("Map end tag without start");
        }

        map = mapBuilder.build();

        mapBuilder = null;
    }

    /**
     * Allows one map per document, so a map already built or still open makes another start tag
     * fail. The drawable attribute is applied to the view at once, before any nested tag resolves
     * a path.
     */
    private void startMap() throws XmlPullParserException {
        if (map != null) {
            throw new XmlPullParserException("Multiple maps is not allowed");
        }

        if (mapBuilder != null) {
            throw new XmlPullParserException("Inherited map start tag is not allowed");
        }

        mapBuilder = new MapData.MapDataBuilder();

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);

            switch (attributeName) {
                case "drawable":
                    mapView.setVectorDrawable(parser.getAttributeResourceValue(i, 0));
                    break;
                default:
                    throw new XmlPullParserException("Unknown level attribute: " + attributeName);
            }
        }
    }

    /**
     * The object is added to the open container if there is one, and otherwise straight to the
     * open level.
     */
    private void endObject() throws XmlPullParserException {
        if (levelBuilder == null) {
            throw new XmlPullParserException("Object end tag without parent level tag");
        }

        if (objectBuilder == null) {
            throw new XmlPullParserException("Object end tag without start");
        }

        if (containerBuilder != null) {
            containerBuilder.addChild(objectBuilder.build());
        } else {
            levelBuilder.addChild(objectBuilder.build());
        }

        objectBuilder = null;
    }

    /**
     * Needs an open level and no open object. The type label must match an ObjectType label, name
     * and path are read as for containers, and any other attribute aborts the parse.
     */
    private void startObject() throws FormatException, XmlPullParserException {
        if (levelBuilder == null) {
            throw new XmlPullParserException("Object start tag without parent level tag");
        }

        if (objectBuilder != null) {
            throw new XmlPullParserException("Inherited object start tag is not allowed");
        }

        objectBuilder = new MapObject.MapObjectBuilder();

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);

            switch (attributeName) {
                case "name":
                    objectBuilder.setId(parser.getAttributeResourceValue(i, 0));
                    break;
                case "type":
                    objectBuilder.setKind(ObjectType.fromLabel(parser.getAttributeValue(i)));
                    break;
                case "path":
                    objectBuilder.setPath(resolvePath(parser.getAttributeValue(i)));
                    break;
                default:
                    throw new XmlPullParserException("Unknown object attribute: " + attributeName);
            }
        }
    }

    private void startElement() throws FormatException, XmlPullParserException {
        String tagName = parser.getName();

        switch (tagName) {
            case "map":
                startMap();
                break;
            case "level":
                startLevel();
                break;
            case "container":
                startContainer();
                break;
            case "object":
                startObject();
                break;
            default:
                throw new XmlPullParserException("Not supported start tag: " + tagName);
        }
    }

    /**
     * Runs after the document ends, so input that stops with tags still open is reported by its
     * outermost unclosed tag.
     */
    private void checkComplete() throws XmlPullParserException {
        if (mapBuilder != null) {
            throw new XmlPullParserException("Missing map end tag");
        }

        if (levelBuilder != null) {
            throw new XmlPullParserException("Missing level end tag");
        }

        if (containerBuilder != null) {
            throw new XmlPullParserException("Missing container end tag");
        }

        if (objectBuilder != null) {
            throw new XmlPullParserException("Missing object end tag");
        }
    }

    /**
     * Handles the parser's current event before advancing, so the event it is already on is not
     * skipped. Events other than start tag, end tag and text, such as the document start, are
     * ignored. A document with no map tag throws FormatException after the completeness check.
     */
    public MapData parse() throws FormatException, XmlPullParserException, IOException {
        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                startElement();
            } else if (eventType == XmlPullParser.END_TAG) {
                endElement();
            } else if (eventType == XmlPullParser.TEXT) {
                throw new XmlPullParserException("Text nodes is not supported in map");
            }

            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        checkComplete();

        if (map == null) {
            throw new FormatException("No map data");
        }

        return map;
    }
}
