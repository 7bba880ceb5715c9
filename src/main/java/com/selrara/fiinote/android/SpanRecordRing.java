/*
 * Holds a fixed ring of slots, each with a record array, a start-and-end key and two int values
 * per record. findRecord makes the slot with an exactly matching key current, while pushRecord
 * moves current to the next slot, wrapping to 0, and overwrites it. Values are stored plus 2, so a
 * fresh slot reads -2.
 */
package com.selrara.fiinote.android;

final class SpanRecordRing
{
    private final Object[][] records;

    private final int[]      starts;
    private final int[]      ends;
    private int              current;

    private final int[][]    firstValues;
    private final int[][]    secondValues;

    public SpanRecordRing(Object[][] records)
    {
        this.records = records;

        starts = new int[records.length];
        ends = new int[records.length];
        firstValues = new int[records.length][];
        secondValues = new int[records.length][];

        clearAll();
    }

    /**
     * Needs a current slot filled by pushRecord, and recordIndex below its record count.
     */
    protected final int getFirstValue(int recordIndex)
    {
        return firstValues[current][recordIndex] - 2;
    }

    /**
     * Matches by identity and returns -1 when the record is absent or the slot is empty.
     */
    protected final int indexOfRecord(Object record)
    {
        if (records[current] != null)
        {
            for (int i = 0; i < records[current].length; i++)
                if (records[current][i] == record)
                    return i;
        }
        return -1;
    }

    /**
     * Null records mean findRecord matches no slot until one is pushed.
     */
    protected final void clearAll()
    {
        for (int i = 0; i < records.length; i++)
        {
           records[i] = null;
           starts[i] = ends[i] = -2;
        }
    }

    protected final void setFirstValue(int recordIndex, int value)
    {
        firstValues[current][recordIndex] = value + 2;
    }

    protected final void setValues(int recordIndex, int value1, int value2)
    {
        firstValues[current][recordIndex] = value1 + 2;
        secondValues[current][recordIndex] = value2 + 2;
    }

    /**
     * Moves the current slot's non-null records, with their values, to the front of newRecords,
     * which must have room for them all. Example: [a, null, b] puts a and b at 0 and 1.
     */
    protected final void replaceRecords(Object[] newRecords)
    {
       int k = 0;

       int firstValues_[] = new int[newRecords.length];
       int secondValues_[] = new int[newRecords.length];

       for (int i = 0; i < records[current].length; i++)
       {
          if (records[current][i] != null)
          {
             firstValues_[k] = firstValues[current][i];
             secondValues_[k] = secondValues[current][i];
             newRecords[k] = records[current][i];
             k++;
          }
       }

       records[current] = newRecords;
       firstValues[current] = firstValues_;
       secondValues[current] = secondValues_;
    }

    protected final void pushRecord(Object[] newRecords, int start, int end)
    {
       current++;

       if (current == records.length)
          current = 0;

       records[current] = newRecords;
       firstValues[current] = new int[records[current].length];
       secondValues[current] = new int[records[current].length];
       starts[current] = start;
       ends[current] = end;
    }

    protected final int getSecondValue(int recordIndex)
    {
       return secondValues[current][recordIndex] - 2;
    }

    protected final void setSecondValue(int recordIndex, int value)
    {
        secondValues[current][recordIndex] = value + 2;
    }

    /**
     * A hit also makes that slot current for later gets and sets.
     */
    protected final Object[] findRecord(int start, int end)
    {
        for (int i = 0; i < records.length; i++)
        {
           if (records[i] != null && start == starts[i] && end == ends[i])
           {
              current = i;
              return records[i];
           }
        }
        return null;
    }
}
