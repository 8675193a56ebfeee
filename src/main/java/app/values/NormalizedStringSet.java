/*
 * Keeps a sorted set of trimmed, non-blank strings in a case-insensitive TreeSet. Single-element
 * calls trim their argument before touching the backing set. Bulk calls filter through
 * StringUtils.nonBlankList, which drops non-strings and blanks, and retainAll is refused.
 */
package app.values;


import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A set backed by a {@link TreeSet} that consists of trimmed, non-blank strings (see {@link StringUtils#trim(CharSequence)}).
 */
public final class NormalizedStringSet implements SortedSet<String> {

    public final TreeSet<String> elements;

    public NormalizedStringSet() {
        // With CASE_INSENSITIVE_ORDER, "Abc" and "abc" count as one element, and the first one
        // added is the text kept.
        elements = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public boolean add(String str) {
        boolean result = false;

        // Trimming turns null or whitespace-only input into an empty string, so add(null) returns
        // false instead of throwing.
        str = StringUtils.trim(str);

        if (str.length() > 0 && elements.add(str)) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {

        boolean result;

        // An empty collection returns false without filtering. Otherwise trimmed non-blank strings
        // are added, and the result is true if any was new.
        if (c.isEmpty()) {
            result = false;
        } else
            result = elements.addAll(StringUtils.nonBlankList(c));

        return result;
    }

    @Override
    public void clear() {
        elements.clear();
    }

    @Override
    public Comparator<? super String> comparator() {
        return elements.comparator();
    }

    @Override
    public boolean contains(Object o) {
        boolean result = false;

        if (o instanceof String) {
            // The lookup trims first, so " abc " finds a stored "ABC". Non-String arguments return
            // false.
            result = elements.contains(StringUtils.trim((String) o));
        }

        return result;
    }

    @Override
    public boolean containsAll(Collection<?> c) {

        boolean result;

        // An empty collection gives true, as does one holding only blanks, which becomes empty
        // after filtering.
        if (c.isEmpty()) {
            result = true;
        } else
            result = elements.containsAll(StringUtils.nonBlankList(c));

        return result;
    }

    @Override
    public String first() {
        // TreeSet.first throws NoSuchElementException when the set is empty, as last does.
        return elements.first();
    }

    @Override
    public SortedSet<String> headSet(String toElement) {
        // Only the bound is trimmed, and the returned view belongs to the backing TreeSet itself.
        return elements.headSet(StringUtils.trim(toElement));
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public Iterator<String> iterator() {
        // Removing through this iterator acts on the backing TreeSet directly.
        return elements.iterator();
    }

    @Override
    public String last() {
        return elements.last();
    }

    @Override
    public boolean remove(Object o) {
        boolean result = false;

        if (o instanceof String) {
            result = elements.remove(StringUtils.trim((String) o));
        }

        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {

        boolean result;

        // As with addAll, an empty collection short-circuits. Other elements are trimmed and
        // blanks dropped before removal.
        if (c.isEmpty()) {
            result = false;
        } else
            result = elements.removeAll(StringUtils.nonBlankList(c));

        return result;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public SortedSet<String> subSet(String fromElement, String toElement) {
        return elements.subSet(StringUtils.trim(fromElement), StringUtils.trim(toElement));
    }

    @Override
    public SortedSet<String> tailSet(String fromElement) {
        return elements.tailSet(StringUtils.trim(fromElement));
    }

    @Override
    public Object[] toArray() {
        return elements.toArray();
    }

    @Override
    public <S> S[] toArray(S[] a) {
        return elements.toArray(a);
    }
}
