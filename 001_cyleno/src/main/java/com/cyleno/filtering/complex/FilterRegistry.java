/*
 * Keeps the "complex_filters" content registry as a lazily created singleton bound to the
 * FilterRepository singleton. New entries come from temporary data objects made by
 * ComplexFilterDataObject.createNew, and each one is opened in an EditorTopComponent.
 */
package com.cyleno.filtering.complex;

import com.cyleno.filtering.complex.ui.EditorTopComponent;
import com.cyleno.ui.support.content.ContentEditorTopComponent;
import com.cyleno.ui.support.content.ContentRegistry;

import java.io.IOException;
import java.util.Collection;

import org.openide.loaders.DataObject;

public class FilterRegistry extends ContentRegistry {

    private FilterRegistry(FilterRepository repo) {
        super("complex_filters", repo); //NOI18N
    }

    public static FilterRegistry getDefault() {
        return Holder.instance;
    }

    /**
     * The holder class defers construction until the first getDefault call, and JVM class
     * initialization makes that happen exactly once.
     */
    private static class Holder {
        private final static FilterRegistry instance = new FilterRegistry(FilterRepository.getDefault());
    }

    @Override
    protected DataObject createNewDataObject() throws IOException {
        return ComplexFilterDataObject.createNew();
    }

    @Override
    protected ContentEditorTopComponent createNewEditor(DataObject dob) {
        return new EditorTopComponent(dob);
    }

    /**
     * Empties both inherited collections: the registered data objects and their editor mapping.
     */
    void clear() {
        registry.clear();
        dob2editor.clear();
    }

    /**
     * Returns the inherited collection itself rather than a copy, so callers see later changes to
     * it.
     */
    Collection<DataObject> getContent() {
        return registry;
    }
}
