/*
 * Lists a book's songs as rows of number and title, and acts as a SectionIndexer so a fast-scroll
 * bar can jump between groups of ten. buildSections runs once in the constructor and records the
 * list position and label of each song whose number is a multiple of ten; the two section methods
 * translate between those positions and section indexes. Row styles come from the project's song
 * styles for the book's collection. The number column width comes from setItemWidth, which only
 * affects rows inflated after it is called.
 */
package org.renvaren.app.android.scripture.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.html.HtmlBookBuilder;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.IndexEntry;
import org.renvaren.app.lib.publication.IndexEntryList;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.model.SongListOrder;

public class SongListAdapter extends BaseAdapter implements SectionIndexer {

    private IndexEntryList _entries;
    private Publication _project;
    private LayoutInflater _inflater;
    private Context _context;
    private Book _book;
    private BookCollection _collection;
    /**
     * _sectionTitles and _numberPositions are parallel lists: index i of each describes the same
     * section.
     */
    private ArrayList<String> _sectionTitles;
    private ArrayList<Integer> _numberPositions;
    private SongListOrder _sortType;
    private int _itemWidth;

    public Publication getProject() {
        return _project;
    }

    public void setItemWidth(int itemWidth) {
        _itemWidth = itemWidth;
    }

    protected class ViewHolder {
        TextView numberView;
        TextView titleView;
    }

    public SongListAdapter(Context context, Publication project, Book book, IndexEntryList entries, SongListOrder sortType) {
        super();
        _context = context;
        _project = project;
        _book = book;
        _collection = project.findBookCollectionOf(book);
        _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _entries = entries;
        _sortType = sortType;
        _numberPositions = new ArrayList<>();
        _sectionTitles = new ArrayList<>();
        buildSections();
    }

    private FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    // Index sections start at every song number divisible by ten
    private void buildSections() {
        _numberPositions.clear();
        _sectionTitles.clear();
        // Lists of four or fewer entries get no sections, and only song-number order builds any.
        // Otherwise getSections returns an empty array.
        if (_entries.size() > 4) {
            switch (_sortType) {
                case BY_SONG_NUMBER:
                    for (int i=0; i < _entries.size(); i++) {
                        IndexEntry entry = _entries.get(i);
                        int songNumber = entry.getPosition();
                        // Songs numbered 1 to 25 give sections titled "10" and "20", recorded at
                        // the list rows where those songs appear.
                        if (songNumber % 10 == 0) {
                            _numberPositions.add(i);
                            String title = Integer.toString(songNumber);
                            _sectionTitles.add(title);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return (_entries != null ? _entries.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        if ((_entries != null) && (position >= 0) && (position < getCount()))
            return _entries.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;
        if (_numberPositions.size() > 0) {
            // A section past the last one falls back to the last section's row. With no sections
            // at all, every section maps to row 0.
            position = (section < _numberPositions.size() ? _numberPositions.get(section) : _numberPositions.get(_numberPositions.size() - 1));
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        if (_numberPositions.size() > 0) {
            // Picks the last section whose start is at or before the row. With starts at rows 9
            // and 19, row 15 gives section 0 and row 19 gives section 1; rows before the first
            // start also give 0.
            for (int i = 0; i < _numberPositions.size(); i++)
                if (_numberPositions.get(i) <= position)
                    section = i;
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return _sectionTitles.toArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.song_list_item, parent, false);
            holder = new ViewHolder();

            // Layout and styles are applied only when a row is inflated, and recycled rows keep
            // them.
            Project projectInfo = getProject().getProject();

            StyleRule style;
            holder.numberView = convertView.findViewById(R.id.item_number);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    _itemWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts the 16dp side margins to pixels for the screen density.
            int margin = ScreenUtils.dpToPx(_context, 16);
            lp.setMargins(margin, 0, margin, 0);
            holder.numberView.setLayoutParams(lp);
            holder.numberView.setMaxLines(1);
            style = projectInfo.getStyle("ui.song.number", _collection, _book);
            getFontManager().applyStyle(getProject(), holder.numberView, style, parent.getContext());

            holder.titleView = convertView.findViewById(R.id.item_title);
            style = projectInfo.getStyle("ui.song.title", _collection, _book);
            getFontManager().applyStyle(getProject(), holder.titleView, style, parent.getContext());

            // Colors the bottom border from the project's "ui.song.border" background-color, with
            // light gray passed as the fallback color.
            convertView.findViewById(R.id.item_bottom_border).setBackgroundColor(ScreenUtils.parseColorOr(projectInfo.getStyleProperty("ui.song.border", "background-color"), Color.LTGRAY));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndexEntry item = _entries.get(position);
        if (item != null) {
            // An explicit reference text takes priority. Otherwise the numeric position is
            // formatted as a verse number for the collection.
            String number = item.hasReference() ? item.getReference() : HtmlBookBuilder.formatVerseNumber(_collection, item.getPosition());
            holder.numberView.setText(number);

            String key = item.getKey();
            String title = HtmlBookBuilder.replaceTildeWithSpace(key);
            holder.titleView.setText(title);
        }

        return convertView;
    }
}
