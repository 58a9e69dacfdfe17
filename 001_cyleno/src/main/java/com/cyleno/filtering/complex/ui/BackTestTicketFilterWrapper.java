/*
 * Wraps a tree of filter settings as ticket filters that mirror the node hierarchy, so that a
 * backtest can record which draws each node rejected. create walks the settings recursively: a
 * group becomes a GroupWrapper holding one child wrapper per active filter, and a leaf becomes a
 * SingleWrapper around one created filter, which is wrapped in an InvertedTicketFilter when the
 * parent is a group. Callers set the current draw and then call accept. On rejection, a wrapper
 * adds that draw to the RejectedDrawsList in its node's lookup, if the node has one. GroupWrapper
 * passes setCurrentDraw and reset down to its children and reports the first failing descendant's
 * node.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.InvertedTicketFilter;
import com.cyleno.filtering.impl.Utils;

import java.io.IOException;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * Wrapper around ticket filter, which remembers the DrawDate whose
 * ticket did not pass individual subfilters.
 *
 */
abstract class BackTestTicketFilterWrapper implements TicketFilter {
    /**
     * The associated node.
     */
    protected final Node node;

    /**
     * Current Draw to be tested.
     */
    protected Draw currentDraw;

    /**
     * Private, so only the nested SingleWrapper and GroupWrapper can extend this class; create is
     * the only way to build one.
     */
    private BackTestTicketFilterWrapper(Node node) {
        this.node = node;
    }

    /**
     * Gets the node of the first sub filter (recursive) that did not accept
     * the ticket. For groups, returns {@code null} after {@code #accept(TicketNumbers)}
     * returned {@code true}.
     */
    public abstract Node getFailedFilterNode();

    /**
     * Set the draw that is currently processed.
     */
    public void setCurrentDraw(Draw d) {
        this.currentDraw = d;
    }

    /**
     * Reset the wrapper.
     */
    public void reset() {
        // Clears only this node's list, and does nothing when the node has no RejectedDrawsList in
        // its lookup.
        RejectedDrawsList list = node.getLookup().lookup(RejectedDrawsList.class);
        if (null != list) {
            list.clear();
        }
    }

    /**
     * Records nothing until setCurrentDraw has supplied a draw, or when the node has no list, so
     * callers must set the draw before accept for rejections to be kept.
     */
    protected final void storeRejectedDraw() {
        if (null != currentDraw) {
            RejectedDrawsList rejectedDraws = node.getLookup().lookup(RejectedDrawsList.class);
            if (null != rejectedDraws) {
                rejectedDraws.add(currentDraw);
            }
        }
    }

    public static BackTestTicketFilterWrapper create(Node filterNode, FilterSettings filterSettings) {

        if (filterSettings instanceof GroupFilterSettings) {
            GroupFilterSettings group = (GroupFilterSettings) filterSettings;

            BackTestTicketFilterWrapper[] children = createChildrenWrappers(filterNode, group);

            // A parent group decides whether matching tickets count as accepted; if it does not
            // accept them, this group's verdict is flipped inside GroupWrapper. A node without a
            // group parent is never inverted.
            Node parentNode = filterNode.getParentNode();
            boolean inverted = false;
            if (null != parentNode) {
                GroupFilterSettings parentGroup = parentNode.getLookup().lookup(GroupFilterSettings.class);
                if (null != parentGroup) {
                    inverted = !parentGroup.isAcceptMatchingTickets(filterSettings);
                }
            }


            return new GroupWrapper(filterNode, group, children, inverted);
        } else {
            // Asks the settings for a single filter and uses the first element of the returned
            // array.
            TicketFilter filter = filterSettings.createFilters(1)[0];

            Node parentNode = filterNode.getParentNode();
            if (null != parentNode) {
                GroupFilterSettings group = parentNode.getLookup().lookup(GroupFilterSettings.class);
                if (null != group) {
                    boolean acceptMatchingTickets = group.isAcceptMatchingTickets(filterSettings);
                    // The leaf filter is wrapped with the parent's accept-matching flag so that
                    // inversion happens inside the filter itself; SingleWrapper never inverts on
                    // its own.
                    filter = InvertedTicketFilter.create(new TicketFilter[]{ filter }, acceptMatchingTickets)[0];
                }
            }

            return new SingleWrapper(filterNode, filter);
        }
    }

    private static BackTestTicketFilterWrapper[] createChildrenWrappers(Node groupNode, GroupFilterSettings group) {
        List<FilterSettings> activeFilters = group.getActiveFilters();
        Node[] childrenNodes = groupNode.getChildren().getNodes();

        // The array is sized by the active filters, not by the child nodes, and each settings
        // object is paired with its node by identity through findNode.
        BackTestTicketFilterWrapper[] res = new BackTestTicketFilterWrapper[activeFilters.size()];
        for (int i = 0; i < activeFilters.size(); i++) {
            FilterSettings fs = activeFilters.get(i);
            Node childNode = findNode(childrenNodes, fs);

            // In the fallback case the group's own node is used, so the rejections go into the
            // group's list and getFailedFilterNode reports the group.
            if (null == childNode) {
                // No node for these settings; reject everything
                res[i] = new SingleWrapper(groupNode, Utils.REJECT_ALL_FILTER);
            } else {
                res[i] = create(childNode, fs);
            }
        }

        return res;
    }

    private static Node findNode(Node[] nodes, FilterSettings filter) {
        for (Node n : nodes) {
            // Uses reference identity, not equals, so only the exact settings instance held in a
            // child's lookup matches.
            if (filter == n.getLookup().lookup(FilterSettings.class)) {
                return n;
            }
        }

        return null;
    }

    /**
     * Leaf wrapper that delegates prepare, accept and finish to one filter and stores the draw
     * whenever that filter rejects.
     */
    private static class SingleWrapper extends BackTestTicketFilterWrapper {
        private final TicketFilter filter;

        private SingleWrapper(Node filterNode, TicketFilter filter) {
            super(filterNode);
            this.filter = filter;
        }

        @Override
        public void prepare(TicketConfig config, Lookup context) throws IOException {
            filter.prepare(config, context);
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            boolean res = filter.accept(t);
            if (!res) {
                storeRejectedDraw();
            }
            return res;
        }

        @Override
        public void finish() {
            filter.finish();
        }

        @Override
        public Node getFailedFilterNode() {
            // Always returns its node, so the value means something only after accept has returned
            // false.
            return node;
        }

    }

    /**
     * Counts how many children accept a ticket and checks that count against the group's min/max
     * bounds, inverting the verdict when the parent requires it.
     */
    private static class GroupWrapper extends BackTestTicketFilterWrapper {
        private final int minToPass;
        private final int maxToPass;
        private final BackTestTicketFilterWrapper[] children;
        private TaskController controller;
        private Node failedNode;
        private final boolean inverted;

        public GroupWrapper(Node filterNode, GroupFilterSettings group, BackTestTicketFilterWrapper[] children, boolean inverted) {
            super(filterNode);
            this.minToPass = group.getMinToPass();
            this.maxToPass = group.getMaxToPass();
            this.children = children;
            this.inverted = inverted;
        }

        @Override
        public void prepare(TicketConfig config, Lookup context) throws IOException {
            // Falls back to a controller that never cancels, so accept can poll without a null
            // check; accept therefore needs prepare to have run first.
            controller = context.lookup(TaskController.class);
            if (null == controller) {
                controller = new TaskController() {
                    @Override
                    public boolean isCancelRequested() {
                        return false;
                    }

                    @Override
                    public void progress(String message) {
                        // NOOP
                    }
                };
            }

            // A cancel request stops the preparation of the remaining children.
            for (TicketFilter f : children) {
                f.prepare(config, context);
                if (controller.isCancelRequested()) {
                    break;
                }
            }

        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            failedNode = null;

            int passed = 0;
            // Every child is evaluated, with no early exit, so each child's own list still records
            // the draw; only a cancel request stops the loop.
            for (int i = 0; (i < children.length) && !controller.isCancelRequested(); i++) {
                if (children[i].accept(t)) {
                    // The child whose pass pushes the count over maxToPass becomes the failed
                    // node, unless an earlier child already failed.
                    if (++passed > maxToPass && null == failedNode) {
                        failedNode = children[i].getFailedFilterNode();
                    }
                } else {
                    if (null == failedNode) {
                        failedNode = children[i].getFailedFilterNode();
                    }
                }
            }

            // Example: with min 2, max 3 and four children, 3 passes accept and 1 pass rejects. A
            // negative minToPass disables the lower bound, except Integer.MIN_VALUE, which demands
            // that every child passes, so 3 of 4 rejects.
            if (passed > maxToPass || (passed < minToPass && minToPass >= 0)
                    || (minToPass == Integer.MIN_VALUE && passed < children.length)) {
                // When inverted, a count outside the bounds means acceptance, so no failed node is
                // kept and no draw is stored.
                if (inverted) {
                    failedNode = null;
                    return true;
                }
                storeRejectedDraw();
                return false;
            }

            // When inverted, a count within the bounds means rejection, and the group's own node
            // is reported as the failure.
            if (inverted) {
                failedNode = node;
                storeRejectedDraw();
                return false;
            }
            failedNode = null;
            return true;
        }

        @Override
        public void finish() {
            for (TicketFilter f : children) {
                f.finish();
            }
        }

        @Override
        public Node getFailedFilterNode() {
            return failedNode;
        }

        @Override
        public void setCurrentDraw(Draw d) {
            // Children need the same draw so that each can record it in its own list on rejection.
            super.setCurrentDraw(d);
            for (BackTestTicketFilterWrapper child : children) {
                child.setCurrentDraw(d);
            }
        }

        @Override
        public void reset() {
            super.reset();
            for (BackTestTicketFilterWrapper child : children) {
                child.reset();
            }
        }

    }

}
