package de.zalronix.scheduler.client.panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model that keeps TriggerWrapper elements ordered by their compareTo. It fires interval
 * events so that attached lists repaint.
 */
public class SortedTriggerListModel extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    private List<TriggerWrapper> sortedList;

	public SortedTriggerListModel() {
        sortedList = new ArrayList<TriggerWrapper>();
	}

	@Override
	public int getSize() {
		return sortedList.size();
	}

	@Override
	public Object getElementAt(int index) {
		return sortedList.get(index);
	}


    public boolean isEmpty() {
        return sortedList.isEmpty();
    }

    public boolean contains(Object elem) {
        return sortedList.contains(elem);
    }

    public int indexOf(Object elem) {
        return sortedList.indexOf(elem);
    }

    public int lastIndexOf(Object elem) {
        return sortedList.lastIndexOf(elem);
    }

    /**
     * Removes the element at the specified position in this list of elements.
     */
    public void removeElementAt(int index) {
        sortedList.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * add obj to the list. The index is calculated using an
     * array binary search algorithm.
     *
     * @param obj an <code>Object</code> value
     */
    public void addElement(TriggerWrapper obj) {
        // The binary search assumes the list is already sorted. sort() restores that order.
        int index = addElementSorted(obj);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Binary search for the insertion point. Example: inserting D into [A, C, E] checks C (D is
     * greater, so begin becomes 2), then E (D is smaller, so end becomes 1), and inserts D at
     * index 2. On an empty list the loop is skipped and the element goes to index 0. When an equal
     * element is found, the new one goes directly before that element.
     */
    private int addElementSorted(TriggerWrapper obj) {
        int begin = 0;
        int end = sortedList.size() - 1;
        int middle;
        while (begin <= end) {
            middle = (begin + end) / 2;
            int c = obj.compareTo(sortedList.get(middle));
            if (c < 0)
                end = middle - 1;
            else if (c > 0)
                begin = middle + 1;
            else {  // c == 0
                begin = middle;
                break;
            }
        }
        sortedList.add(begin, obj);
        return begin;
    }

    /**
     * Removes the first occurrence of the argument from this list.
     */
    public boolean removeElement(Object obj) {
        // The index is read before removal, because afterwards it can no longer be found. No event
        // fires when the element is absent.
        int index = indexOf(obj);
        boolean rv = sortedList.remove(obj);
        if (index >= 0) {
            fireIntervalRemoved(this, index, index);
        }
        return rv;
    }

    /**
     * Removes all of the elements from the list.
     * The list will be empty after this call returns (unless it throws an exception).
     */
    public void clear() {
        // The last index is taken before clearing. On an empty list it is -1, and no event fires.
        int index1 = sortedList.size() - 1;
        sortedList.clear();
        if (index1 >= 0) {
            fireIntervalRemoved(this, 0, index1);
        }
    }

    /**
     * sort the list using Collections.sort.
     */
    public void sort() {
        Collections.sort(sortedList);
        fireContentsChanged(this, 0, sortedList.size() - 1);
    }

    @Override
    public String toString() {
        return sortedList.toString();
    }

}
