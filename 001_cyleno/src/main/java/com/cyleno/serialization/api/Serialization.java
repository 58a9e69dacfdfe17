package com.cyleno.serialization.api;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.StreamException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;

/**
 * Writes and reads objects as XML (XStream) to preferences and to object
 * streams. Classes may be given short aliases, and a base class may have
 * a substitute: when a stored object of that base class can't be read
 * (its class is gone or has changed), a new instance of the substitute
 * comes back instead, recognized by {@link #isSubstitute(Object)}.
 */
public final class Serialization {

    private static final Logger LOG = Logger.getLogger(Serialization.class.getName());
    /** Suffix of the keys holding the rest of a value longer than the preferences allow. */
    private static final String PART_SUFFIX = "#part"; //NOI18N
    private static Serialization theInstance;
    private static final Map<Class<?>, Class<?>> substitutes = new LinkedHashMap<Class<?>, Class<?>>();
    private static final List<WeakReference<Object>> substituteInstances = new ArrayList<WeakReference<Object>>();
    private final XStream xstream;

    private Serialization() {
        xstream = new XStream(new SunUnsafeReflectionProvider() {
            /** Our classes get their no-argument constructor run, so that their transient fields are initialized. */
            @Override
            public Object newInstance(Class type) {
                if (type.getName().startsWith("com.cyleno.")) { //NOI18N
                    try {
                        Constructor<?> c = type.getDeclaredConstructor();
                        c.setAccessible(true);
                        return c.newInstance();
                    } catch (ReflectiveOperationException | RuntimeException ex) {
                        // no such constructor or it failed: create without it
                    }
                }
                return super.newInstance(type);
            }
        });
        ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
        if (null == loader) {
            loader = Serialization.class.getClassLoader();
        }
        xstream.setClassLoader(loader);
        xstream.allowTypesByWildcard(new String[]{"com.cyleno.**"}); //NOI18N
    }

    public static synchronized Serialization getDefault() {
        if (null == theInstance) {
            theInstance = new Serialization();
        }
        return theInstance;
    }

    /**
     * Objects of the given class are written under the given name.
     */
    public static void alias(Class<?> type, String alias) {
        getDefault().xstream.alias(alias, type);
    }

    /**
     * When an object of class <code>type</code> (or of its subclass) can't be
     * read, a new instance of <code>substitute</code> is returned instead.
     * The substitute class needs a no-argument constructor (may be private).
     */
    public static void substitute(Class<?> type, Class<?> substitute) {
        synchronized (substitutes) {
            substitutes.put(type, substitute);
        }
    }

    /**
     * @return true when the object was created as a substitute of an object
     * that couldn't be read.
     */
    public static boolean isSubstitute(Object o) {
        if (null == o) {
            return false;
        }
        synchronized (substituteInstances) {
            for (Iterator<WeakReference<Object>> it = substituteInstances.iterator(); it.hasNext();) {
                Object s = it.next().get();
                if (null == s) {
                    it.remove();
                } else if (s == o) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns an exception thrown by the serialization library into the I/O
     * exception behind it: an <code>EOFException</code> for an empty or
     * truncated input, the original <code>IOException</code> when there is one,
     * otherwise an <code>IOException</code> describing the problem.
     * Other exceptions are returned unchanged.
     */
    public static Throwable translate(Throwable t) {
        if (!(t instanceof XStreamException)) {
            return t;
        }
        for (Throwable cause = t.getCause(); null != cause; cause = cause.getCause()) {
            if (cause instanceof IOException) {
                return cause;
            }
        }
        if (t instanceof StreamException && isEndOfInput(t)) {
            EOFException eof = new EOFException(t.getMessage());
            eof.initCause(t);
            return eof;
        }
        return new IOException(t.getMessage(), t);
    }

    private static boolean isEndOfInput(Throwable t) {
        for (Throwable e = t; null != e; e = e.getCause()) {
            String msg = e.getMessage();
            if (null != msg && (msg.contains("EOF") || msg.contains("end of") //NOI18N
                    || msg.contains("Premature end"))) { //NOI18N
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the object to the preferences under the given key;
     * <code>null</code> removes the key.
     */
    public void writeObject(Object o, Preferences prefs, String key) {
        removeParts(prefs, key);
        if (null == o) {
            prefs.remove(key);
            return;
        }
        String xml = xstream.toXML(o);
        int max = Preferences.MAX_VALUE_LENGTH;
        prefs.put(key, xml.substring(0, Math.min(max, xml.length())));
        for (int i = 1; i * max < xml.length(); i++) {
            prefs.put(key + PART_SUFFIX + i, xml.substring(i * max, Math.min((i + 1) * max, xml.length())));
        }
    }

    /**
     * Reads an object stored by {@link #writeObject(Object, Preferences, String)}.
     * @return the object, null when the key is absent, or the substitute of
     * <code>type</code> when the object can't be read (null if there is none).
     */
    public <T> T readObject(Class<T> type, Preferences prefs, String key) {
        String xml = prefs.get(key, null);
        if (null == xml) {
            return null;
        }
        if (xml.length() == Preferences.MAX_VALUE_LENGTH) {
            StringBuilder sb = new StringBuilder(xml);
            String part;
            for (int i = 1; null != (part = prefs.get(key + PART_SUFFIX + i, null)); i++) {
                sb.append(part);
            }
            xml = sb.toString();
        }
        try {
            Object o = xstream.fromXML(xml);
            if (type.isInstance(o)) {
                return type.cast(o);
            }
            LOG.log(Level.INFO, "Stored object {0} is not a {1}", new Object[]{o, type.getName()}); //NOI18N
        } catch (XStreamException e) {
            LOG.log(Level.INFO, "Can''t read {0} from {1}: {2}", new Object[]{type.getName(), key, e.getMessage()}); //NOI18N
            LOG.log(Level.FINE, null, e);
        } catch (LinkageError e) {
            LOG.log(Level.INFO, "Can''t read {0} from {1}: {2}", new Object[]{type.getName(), key, e}); //NOI18N
            LOG.log(Level.FINE, null, e);
        }
        return createSubstitute(type);
    }

    private static void removeParts(Preferences prefs, String key) {
        for (int i = 1; null != prefs.get(key + PART_SUFFIX + i, null); i++) {
            prefs.remove(key + PART_SUFFIX + i);
        }
    }

    private static <T> T createSubstitute(Class<T> type) {
        Class<?> substituteClass = null;
        synchronized (substitutes) {
            for (Map.Entry<Class<?>, Class<?>> e : substitutes.entrySet()) {
                if (e.getKey().isAssignableFrom(type) && type.isAssignableFrom(e.getValue())) {
                    substituteClass = e.getValue();
                    break;
                }
            }
        }
        if (null == substituteClass) {
            return null;
        }
        try {
            Constructor<?> c = substituteClass.getDeclaredConstructor();
            c.setAccessible(true);
            T res = type.cast(c.newInstance());
            synchronized (substituteInstances) {
                substituteInstances.add(new WeakReference<Object>(res));
            }
            return res;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Can't create substitute " + substituteClass.getName(), e); //NOI18N
            return null;
        }
    }

    /**
     * @return a stream writing objects as XML to the given stream.
     */
    public ObjectOutputStream getObjectOutputStream(OutputStream os) throws IOException {
        return xstream.createObjectOutputStream(os);
    }

    /**
     * @return a stream reading objects written by
     * {@link #getObjectOutputStream(OutputStream)}.
     */
    public ObjectInputStream getObjectInputStream(InputStream is) throws IOException {
        return xstream.createObjectInputStream(is);
    }
}
