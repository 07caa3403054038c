/*
 * Stored state of one job, identified by randomId: its progress counters, its done, cancelled and
 * timeout flags, and its filters. Filters are held as two parallel lists, with names and values at
 * matching indexes. saveFilters replaces them, addFilters appends to them, and getFilters rebuilds
 * the FilterData pairs. updateFrom pulls new state from another document with the same id and
 * reports whether anything changed. isRunning derives liveness from the three flags.
 */
package services.model.output;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import services.model.pojo.FilterData;

public class JobInfoDocument extends BaseDocument {

    public String uid;
    public String jobName;

    public Boolean isDone;
    public Boolean isCancelled;
    public Boolean isTimeout;

    public Integer foundPreviously;
    public Integer foundSearch;
    public Integer totalOrder;
    public Long timeOut;

    public List<String> filterNames;
    public List<String> filterValues;

    public String randomId;
    public Date jobEndedAt;

    /* (non-Javadoc)
     * @see services.model.output.BaseDocument#getId()
     */
    @Override
    public String getId() {
        return randomId;
    }

    /**
     * Creates fresh lists before appending, so any earlier filters are dropped.
     */
    public void saveFilters(List<FilterData> p_Filters) {
        filterNames = new ArrayList<>();
        filterValues = new ArrayList<>();

        addFilters(p_Filters);
    }


    public void addFilters(List<FilterData> p_Filters) {
        // If either list is missing, saveFilters creates both and calls back here, and the second
        // pass finds them set. The argument must be non-null because it is iterated.
        if (filterNames == null || filterValues == null) {
            saveFilters(p_Filters);
            return;
        }

        for (FilterData p_Filter : p_Filters) {
            // Both lists grow together, one name and one value per filter, which keeps their
            // indexes aligned for getFilters.
            filterNames.add(p_Filter.filterName);
            filterValues.add(p_Filter.filterValue);
        }
    }

    public List<FilterData> getFilters() {
        List<FilterData> p_Filters = new ArrayList<>();

        // Needs filterNames set, and the value at each index pairs with the name at the same
        // index. For example, names [a, b] and values [1, 2] give the pairs a=1 and b=2.
        for (int iLoop = 0; iLoop < filterNames.size(); iLoop++) {
            FilterData p_Temp = new FilterData();
            p_Temp.filterName = filterNames.get(iLoop);
            p_Temp.filterValue = filterValues.get(iLoop);

            p_Filters.add(p_Temp);
        }

        return p_Filters;
    }

    /**
     * Copies the state of the given document with the same id into this one.
     *
     * @return whether any of the copied values changed
     */
    public boolean updateFrom(JobInfoDocument p_JobInfoDocument) {
        boolean updated = false;

        // When the ids differ, nothing is copied and false is returned.
        if (randomId.equals(p_JobInfoDocument.randomId)) {
            if (isDone != p_JobInfoDocument.isDone) updated = true;
            if (isCancelled != p_JobInfoDocument.isCancelled) updated = true;
            if (isTimeout != p_JobInfoDocument.isTimeout) updated = true;

            // timeOut, foundPreviously and foundSearch are dereferenced here, so they must be
            // non-null on this document. Example: a foundSearch of 10 here against 12 there marks
            // the document updated and copies 12.
            if (!timeOut.equals(p_JobInfoDocument.timeOut)) updated = true;
            if ((foundPreviously.compareTo(p_JobInfoDocument.foundPreviously) != 0)) updated = true;
            if ((foundSearch.compareTo(p_JobInfoDocument.foundSearch) != 0)) updated = true;

            if (jobEndedAt != null && jobEndedAt.compareTo(p_JobInfoDocument.jobEndedAt) != 0) updated = true;
            // An end time appearing where there was none counts as a change; when both are null
            // nothing changes.
            if (jobEndedAt == null && p_JobInfoDocument.jobEndedAt != null) updated = true;

            // Copies happen whenever the ids match, whether or not a change was detected. jobName,
            // uid, totalOrder and the filters are left untouched.
            isDone = p_JobInfoDocument.isDone;
            isCancelled = p_JobInfoDocument.isCancelled;
            isTimeout = p_JobInfoDocument.isTimeout;

            timeOut = p_JobInfoDocument.timeOut;
            foundPreviously = p_JobInfoDocument.foundPreviously;
            foundSearch = p_JobInfoDocument.foundSearch;
            jobEndedAt = p_JobInfoDocument.jobEndedAt;
        }

        return updated;
    }

    public boolean isRunning() {
        // The three Booleans are unboxed, so each must be non-null. The job is running only while
        // none of them is true.
        return !isDone && !isCancelled && !isTimeout;
    }
}
