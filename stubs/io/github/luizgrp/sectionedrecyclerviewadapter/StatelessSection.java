// Stand-in for SectionedRecyclerViewAdapter 1.x's StatelessSection: a Section built from its layout ids. Not the real library.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int itemResourceId) {
        super(null, itemResourceId);
    }

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
