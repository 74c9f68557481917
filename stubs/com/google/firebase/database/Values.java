// Part of the Firebase Realtime Database stand-in: converts between Java objects and the in-memory JSON tree. Not the real library.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree holds only TreeMaps (keys in database order, never empty), String, Long, Double and
 * Boolean; null means absent. Trees are never changed in place, so snapshots can share them.
 */
final class Values {

    /** Keys that are 32-bit integers come first, by number; then the others, as text. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private Values() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    static List<String> path(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) out.add(segment);
        }
        return out;
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A copy of node with value at path; only the maps along the path are new. */
    static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) map.putAll(tree(node));
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Order used by orderByChild and its ranges: null, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> tree(Object node) {
        return (Map<String, Object>) node;
    }

    /** Any value the app writes (or org.json parsed) in tree form; public fields of objects. */
    static Object toTree(Object o) {
        if (o == null || o == JSONObject.NULL) return null;
        // Enums get no special case here, unlike Firebase, which stores an enum by its name.
        if (o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float || o instanceof java.math.BigDecimal) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9007199254740992d ? (Object) (long) d : d;
        }
        if (o instanceof Number) return ((Number) o).longValue();
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        try {
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putChild(map, String.valueOf(e.getKey()), e.getValue());
            } else if (o instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) o) putChild(map, String.valueOf(i++), item);
            } else if (o instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) o).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    putChild(map, key, ((JSONObject) o).get(key));
                }
            } else if (o instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) o).length(); i++) putChild(map, String.valueOf(i), ((JSONArray) o).get(i));
            } else {
                // Only public fields are written; Firebase also writes the values of public
                // getters, and a class with nothing to write makes Firebase throw, where here the
                // object is stored as absent.
                for (Field f : fields(o.getClass())) putChild(map, f.getName(), f.get(o));
            }
        } catch (Exception e) {
            throw new DatabaseException("Can't store " + o.getClass().getName() + ": " + e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) map.put(key, child);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Field f : type.getFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(Exclude.class)) out.add(f);
        }
        return out;
    }

    /** Plain Java form, as getValue() gives it: HashMap, ArrayList (integer keys), Long, Double... */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = tree(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = asInt(key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    /** The tree value as the given type: objects onto public fields, maps, lists and numbers. */
    static Object convert(Object node, Type type) {
        Class<?> c = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (node == null) return null;
        if (c == Object.class) return toJava(node);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
        } else if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (node instanceof Number) {
                Number n = (Number) node;
                // Numbers outside the 32-bit range are cut down without error here; Firebase
                // throws a DatabaseException for them.
                if (c == int.class || c == Integer.class) return n.intValue();
                if (c == long.class || c == Long.class) return n.longValue();
                if (c == double.class || c == Double.class) return n.doubleValue();
                if (c == float.class || c == Float.class) return n.floatValue();
            }
        } else if (node instanceof Map) {
            return convertMap(tree(node), type, c);
        }
        throw new DatabaseException("Can't convert object of type " + node.getClass().getName() + " to type " + c.getName());
    }

    private static Object convertMap(Map<String, Object> map, Type type, Class<?> c) {
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) out.add(convert(item, typeArgument(type, 0)));
            return out;
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object out = constructor.newInstance();
            // Only public fields are filled; Firebase also calls public setters.
            for (Field f : fields(c)) {
                Object value = map.get(f.getName());
                if (value != null) f.set(out, convert(value, f.getGenericType()));
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " needs a public no-argument constructor: " + e);
        }
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}
