/*
 * Adds collapsible text blocks to a text component and its gutter, switched on and tuned through
 * preferences. A preference listener keeps the collapser, a filler component and the enabled flag
 * between events. It creates the collapser lazily and swaps the collapser's gutter component and
 * the filler at gutter index 1. When the color or block-finding keys change, it recolors or
 * rebuilds the block model. PalioBlockBuilder finds where a block that starts on a line ends by
 * walking syntax tokens: a "<script" token pairs with the next "</script>", and a listed opening
 * tag pairs with its complementary tag.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import palio.application.util.Utils;

import torn.editor.common.SegmentUtilities;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.Keywords;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.TextUtils;

public class TextBlockCollapsingFeature {
    
    public static void install(final JTextComponent textComponent, final Preferences preferencesNode,
            final Gutter gutter, Disposables disposables) {
        PreferenceChangeListener listener = new PreferenceChangeListener() {
            TextBlockCollapser textBlockCollapser;
            Component filler;
            // Starts false, so with the default preference of true the first updateEnabled call
            // installs the collapser.
            boolean enabled = false;
            
            @Override
            public void preferenceChange(PreferenceChangeEvent e) {
                String key;
                // A null event takes this branch, so the later key checks never read the
                // unassigned key.
                if (e==null || "text-block-collapsing-enabled".equals(key = e.getKey()))
                    updateEnabled();
                else if ("text-block-collapsing-color".equals(key))
                    updateColor();
                // different block builder sensitive properties are updated together
                else if ("text-block-collapsing-script".equals(key)
                 || "text-block-collapsing-tags".equals(key)
                 || "text-block-collapsing-tag-list".equals(key))
                    updateBlockBuilder();
            }
            
            // Acts only when the stored value differs from the current flag. For example, if the
            // stored value is false on the first call, nothing toggles, but the check at the end
            // still puts a filler into gutter slot 1.
            void updateEnabled() {
                boolean newEnabled = preferencesNode.getBoolean("text-block-collapsing-enabled", true);
                if (newEnabled != enabled) {
                    enabled = newEnabled;
                    if (enabled) {
                        // The collapser is kept after it is disabled, so enabling it again reuses
                        // it with its current model.
                        if (textBlockCollapser == null)
                            createTextBlockCollapser();
                        textBlockCollapser.install(textComponent);
                        // Removing the filler first keeps exactly one component in gutter slot 1.
                        if (filler != null)
                            gutter.remove(filler);
                        gutter.add(textBlockCollapser.getGutterComponent(), 1);
                    }
                    else {
                        // This branch is reached only after enabled was true, so the collapser
                        // already exists here.
                        textBlockCollapser.uninstall(textComponent);
                        gutter.remove(textBlockCollapser.getGutterComponent());
                        if (filler == null)
                            filler = Utils.createFiller();
                        gutter.add(filler, 1);
                    }
                    // The gutter's width changes when components are swapped, so the parent is
                    // laid out again; without a parent, the gutter is only marked invalid.
                    Component parent = gutter.getParent();
                    if (parent!=null) {
                        parent.invalidate();
                        parent.validate();
                        parent.repaint();
                    }
                    else
                        gutter.invalidate();
                }
                // Covers the starting disabled state, where no toggle happened and no filler was
                // added yet.
                if (!enabled && filler==null)
                    gutter.add(filler = Utils.createFiller(), 1);
            }
            
            void createTextBlockCollapser() {
                textBlockCollapser = new TextBlockCollapser(
                    new DefaultTextBlockModel(createBlockBuilder()));
                // Must come after the assignment above, because updateColor does nothing while the
                // field is null.
                updateColor();
            }
            
            DefaultTextBlockModel.BlockBuilder createBlockBuilder() {
                boolean script = preferencesNode.getBoolean("text-block-collapsing-script", true);
                boolean tags = preferencesNode.getBoolean("text-block-collapsing-tags", true);
                // The list is split on '|', so "div|table" gives {"div","table"}; when tags are
                // off, null turns off tag matching in the builder.
                String[] tagList = (tags)
                    ? TextUtils.split((String) preferencesNode.get("text-block-collapsing-tag-list",""),'|')
                    : null;
                return new PalioBlockBuilder(script, tagList);
            }
            
            void updateColor() {
                if (textBlockCollapser != null) {
                    Color color = (Color) preferencesNode.get("text-block-collapsing-color");
                    Component gutterComponent = textBlockCollapser.getGutterComponent();
                    gutterComponent.setForeground(color);
                    gutterComponent.repaint();
                }
            }
            
            // The builder's fields are final, so a new model replaces the whole builder; before
            // the collapser exists this does nothing, and creation later reads the current
            // preferences.
            void updateBlockBuilder() {
                if (textBlockCollapser != null)
                    textBlockCollapser.setTextBlockModel(new DefaultTextBlockModel(createBlockBuilder()));
            }
        };
        disposables.add(Disposal.addPreferenceChangeListenerAndDisposal(preferencesNode, listener, true));
    }
    
    static final class PalioBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {
        /**
         * One reusable buffer receives token text; findBlockEndLine and findScriptCloser both
         * overwrite it.
         */
        final Segment text = new Segment();
        final boolean script;
        final Keywords keywords_tagList;
        /**
         * Cached across findBlockEndLine calls during one model update and cleared after it.
         */
        torn.editor.syntax.TokenWalker token;
        
        PalioBlockBuilder(boolean script, String[] tagList) {
            this.script = script;
            if (tagList != null) {
                keywords_tagList = new Keywords(false);
                for (int i=0; i<tagList.length; ++i)
                    keywords_tagList.put(tagList[i]);
            }
            else
                keywords_tagList = null;
        }
        
        public void updateModel(DefaultTextBlockModel model, DefaultTextBlockModel.ModelChanges changes,
                int changeStartLine, int changeEndLine) {
            super.updateModel(model, changes, changeStartLine, changeEndLine);
            // Dropping the walker after each update keeps the next update from continuing with a
            // walker positioned over text from before the edit.
            token = null;
        }
        
        /**
         * Returns -1 if the document has no tokenizer or if no block opens on this line. The
         * walker is created only when null, so a later call continues from where the cached walker
         * stopped, not from the line start.
         */
        protected int findBlockEndLine(Element root, int blockStartLine) {
            SyntaxDocument document = (SyntaxDocument) root.getDocument();
            if (document.getTokenizer()==null)
                return -1;
            Element element = root.getElement(blockStartLine);
            int startOffset = element.getStartOffset();
            int endOffset = element.getEndOffset();
            int documentEndOffset = document.getLength();
            
            if (token==null)
                token = document.getTokenWalkerForPosition(startOffset);
            boolean isCloseTag = false;
            do {
                String tokenStyle = token.getTokenStyle();
                int blockEndLine;
                if (tokenStyle == "JavaScriptDefault") {
                    if (script && SegmentUtilities.equals(token.getTokenText(text), "<script")) {
                        int tagCloserOffset = findScriptCloser(document,
                            token.getTokenStartOffset()+token.getTokenLength(),
                            documentEndOffset);
                        if (tagCloserOffset != -1) {
                            if ((blockEndLine=root.getElementIndex(tagCloserOffset)) > blockStartLine)
                                return blockEndLine;
                        }
                    }
                }
                else if (tokenStyle == "TagMarker") {
                    // A "<" marker clears the close flag and a "</" marker sets it. This keeps the
                    // name inside a closing tag from being taken as a block opener. The flag is
                    // local, so each call starts with it false.
                    if (keywords_tagList != null) {
                        token.getTokenText(text);
                        if (isOpenTagStartMarker(text))
                            isCloseTag = false;
                        else if (isCloseTagStartMarker(text))
                            isCloseTag = true;
                    }
                }
                else if ( (tokenStyle == "HtmlTag"
                        || tokenStyle == "HtmlAttribute"
                        || tokenStyle == "HtmlDefault" )
                        && keywords_tagList!=null && !isCloseTag) {
                    // Only opening tags of listed names are paired; a complementary tag on the
                    // same line forms no block.
                    if (isTagNameListed(token.getTokenText(text))) {
                        torn.editor.syntax.util.TagWalker tag =
                            torn.editor.syntax.util.TagParser.getTagWalkerForPosition(
                                document, token.getTokenStartOffset());
                        torn.editor.syntax.util.TagInfo current = tag.current();
                        // tag type 1 denotes an opening tag
                        if (current!=null && current.getTagType()==torn.editor.syntax.util.TagInfo.OPENING) {
                            torn.editor.syntax.util.TagInfo end =
                                torn.editor.syntax.util.TagParser.findComplementaryTag(tag);
                            if (end != null
                            && (blockEndLine=root.getElementIndex(end.getTagStartOffset())) > blockStartLine)
                                return blockEndLine;
                        }
                    }
                }
            }
            while (token.next() && token.getTokenStartOffset() < endOffset);
            return -1;
        }
        
        /**
         * Uses its own walker so the cached one keeps its position, and checks only
         * JavaScriptDefault tokens for an exact "</script>".
         */
        private int findScriptCloser(SyntaxDocument document, int startOffset, int endOffset) {
            torn.editor.syntax.TokenWalker token = document.getTokenWalkerForPosition(startOffset);
            do {
                String tokenStyle = token.getTokenStyle();
                if (tokenStyle == "JavaScriptDefault") {
                    if (SegmentUtilities.equals(token.getTokenText(text), "</script>"))
                        return token.getTokenStartOffset();
                }
            }
            while (token.next() && token.getTokenStartOffset() < endOffset);
            return -1;
        }
        
        /**
         * Looks up the segment's slice of the shared array in place.
         */
        private boolean isTagNameListed(Segment text) {
            return keywords_tagList.isKeyword(text.array, text.offset, text.count);
        }
        
        /**
         * Exact-length checks separate "<" from "</"; a marker such as "<!" matches neither.
         */
        private static boolean isOpenTagStartMarker(Segment text) {
            return text.count==1 && text.array[text.offset]=='<';
        }
        
        private static boolean isCloseTagStartMarker(Segment text) {
            return text.count==2 && text.array[text.offset]=='<' && text.array[text.offset+1]=='/';
        }
    }
}
