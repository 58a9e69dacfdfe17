/*
 * Tests Serialization's alias and substitute registry against its two stores, Preferences values
 * and object streams. The static block registers both before either test runs. The first test
 * round-trips a Circle through a LotteryPreferences key, reads an unknown element as a substitute,
 * gets null for a missing key or a mismatched type, and stores a value too long for one
 * Preferences entry. The second interleaves primitives and objects on the object streams and
 * checks that translate turns read failures into IOExceptions.
 */
package com.cyleno.serialization.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.prefs.Preferences;

import com.cyleno.core.impl.LotteryPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class SerializationTest {

    public static abstract class Shape {
    }

    public static class Circle extends Shape {
        int radius = 7;
    }

    public static class UnknownShape extends Shape {
        /**
         * Private, so the only instances are the one the reader makes and the one the test makes
         * directly; isSubstitute tells these two apart.
         */
        private UnknownShape() {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static {
        // Any element that can't be read as a Shape comes back as an UnknownShape.
        Serialization.substitute(Shape.class, UnknownShape.class);
        // The alias becomes the element name, which the startsWith check below depends on.
        Serialization.alias(Circle.class, "circle");
    }

    @Test
    public void preferencesRoundTripWithAliasAndSubstitute() throws IOException {
        Preferences prefs = new LotteryPreferences(tmp.newFolder());
        Circle c = new Circle();
        c.radius = 3;
        Serialization ser = Serialization.getDefault();
        ser.writeObject(c, prefs, "shape");
        assertTrue(prefs.get("shape", "").startsWith("<circle>"));
        Shape read = ser.readObject(Shape.class, prefs, "shape");
        // Radius 3, not the field default 7, shows the value was read back from the stored text.
        assertEquals(3, ((Circle) read).radius);
        assertFalse(Serialization.isSubstitute(read));

        prefs.put("shape", "<com.cyleno.NoSuchShape><a>1</a></com.cyleno.NoSuchShape>");
        read = ser.readObject(Shape.class, prefs, "shape");
        assertTrue(read instanceof UnknownShape);
        assertTrue(Serialization.isSubstitute(read));
        assertFalse(Serialization.isSubstitute(new UnknownShape()));
        assertNull(ser.readObject(Shape.class, prefs, "missing"));
        // The stored value is a shape, so asking for a String yields null rather than an
        // exception.
        assertNull(ser.readObject(String.class, prefs, "shape"));

        StringBuilder big = new StringBuilder();
        // Preferences.put rejects values longer than MAX_VALUE_LENGTH, so a value three times that
        // long must be split and joined again by Serialization.
        while (big.length() < 3 * Preferences.MAX_VALUE_LENGTH) {
            big.append("long value ");
        }
        ser.writeObject(big.toString(), prefs, "big");
        assertEquals(big.toString(), ser.readObject(String.class, prefs, "big"));
    }

    @Test
    public void objectStreamsAndTranslate() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = Serialization.getDefault().getObjectOutputStream(bos);
        // Primitives and objects share the stream and must be read back in the same order.
        oos.writeInt(2);
        oos.writeObject("name");
        oos.writeObject(new Circle());
        oos.close();
        ObjectInputStream ois = Serialization.getDefault().getObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals(2, ois.readInt());
        assertEquals("name", ois.readObject());
        assertEquals(7, ((Circle) ois.readObject()).radius);
        ois.close();

        try {
            // The empty input already fails when the stream is created, before any readObject.
            Serialization.getDefault().getObjectInputStream(new ByteArrayInputStream(new byte[0]));
            fail("empty input");
        } catch (Throwable e) {
            assertTrue(Serialization.translate(e) instanceof EOFException);
        }
        String unknown = "<object-stream><com.cyleno.NoSuchShape/></object-stream>";
        ois = Serialization.getDefault().getObjectInputStream(new ByteArrayInputStream(unknown.getBytes("UTF-8")));
        try {
            ois.readObject();
            fail("unknown class");
        } catch (RuntimeException e) {
            // The unknown class surfaces as a RuntimeException; translate maps it to an
            // IOException.
            assertTrue(Serialization.translate(e) instanceof IOException);
        }
    }
}
