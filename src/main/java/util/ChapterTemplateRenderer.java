/*
 * Replaces every {{key}} in the template with its escaped value, one map entry at a time in the
 * map's iteration order; a null value becomes empty text.
 */
package util;

import java.util.Map;

/**
 * Fills an HTML template: each {{key}} is replaced by the value of the key (HTML-escaped).
 */
public class ChapterTemplateRenderer {

    public static String render(String template, Map<String, String> values) {
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("{{" + entry.getKey() + "}}", escape(entry.getValue()));
        }
        return result;
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // & is escaped first, so the & of entities added afterwards is not escaped twice; e.g.
        // a<"b becomes a&lt;&quot;b, and single quotes pass unchanged.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
