/*
 * Builds undoable actions that pair a redo editor call with its inverse, each capturing its
 * arguments in final locals. A null editor or item turns both directions into no-ops. removeItems
 * composes one removeNode action per item into a CompositeAction.
 */
package com.elnovex.eink.command;

import com.elnovex.eink.data.DataEditor;
import com.elnovex.eink.data.DataObject;
import com.elnovex.eink.data.DataSequence;
import com.elnovex.eink.data.impl.SingleItemSequence;
import com.elnovex.eink.util.undo.UndoSupport.CompositeAction;
import com.elnovex.eink.util.undo.UndoSupport.UndoableAction;

public class CommandFactory {
    public static UndoableAction insertItems(final DataEditor editor,
            final int index, final DataSequence items) {
        // Undo removes the same items sequence that redo inserted, not whatever now sits at the
        // index.
        return new UndoableAction() {
            @Override
            public void redo() {
                if (editor != null)
                    editor.insertItems(index, items);
            }

            @Override
            public void undo() {
                if (editor != null)
                    editor.removeItems(items);
            }
        };
    }

    public static UndoableAction addNode(final DataEditor editor,
            final DataObject node) {
        // Wraps the single node in a sequence so that adding it and undoing that go through the
        // sequence-based editor calls.
        return addItems(editor, new SingleItemSequence(node));
    }

    public static UndoableAction addItems(final DataEditor editor,
            final DataSequence items) {
        return new UndoableAction() {
            @Override
            public void redo() {
                if (editor != null)
                    editor.addItems(items);
            }

            @Override
            public void undo() {
                if (editor != null)
                    editor.removeItems(items);
            }

        };
    }

    public static UndoableAction setValue(final DataObject item,
            final Object oldValue, final Object newValue) {
        return new UndoableAction() {

            @Override
            public void redo() {
                if (item != null)
                    item.setValue(newValue);
            }

            @Override
            public void undo() {
                if (item != null)
                    item.setValue(oldValue);
            }
        };
    }

    public static UndoableAction removeNode(final DataEditor editor,
            final DataObject node) {
        // The index is captured when the action is created, not when redo runs. The action must
        // therefore be built while the node is still in the editor, so that undo reinserts it at
        // its old position.
        final int index = editor != null ? editor.indexOf(node) : -1;
        return new UndoableAction() {

            @Override
            public void redo() {
                if (editor != null)
                    editor.removeNode(node);
            }

            @Override
            public void undo() {
                if (editor != null)
                    editor.insertNode(index, node);
            }

        };
    }

    public static UndoableAction removeItems(final DataEditor editor,
            DataSequence items) {
        CompositeAction composite = new CompositeAction();
        // Every index is captured here, before any removal happens, and the actions are added from
        // the last item to the first; for items at 2 and 5, the action for 5 is added first.
        for (int i = items.size()-1; i >= 0; --i) {
            composite.add(removeNode(editor, items.get(i)));
        }
        return composite;
    }
}
