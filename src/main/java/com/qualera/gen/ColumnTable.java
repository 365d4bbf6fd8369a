/*
 * Stores a table row by row under a list of headers and turns it into a map from each header to
 * its column of values. toColumnMap reads cell i of every row for header i, so every row must have
 * at least as many cells as there are headers, or an ArrayIndexOutOfBoundsException follows. Extra
 * cells are ignored.
 */
package com.qualera.gen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ColumnTable
{
    List<String>  headers = new ArrayList<>();
    List<String[]>  rows = new ArrayList<>();

    public int getHeaderCount(){
        return headers.size();
    }

    public void addHeader(String cell){
        headers.add(cell);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public void addRow(String... columns){
        rows.add(columns);
    }

    public Map<String, List<String>> toColumnMap(){
        // A LinkedHashMap keeps columns in header order. A repeated header name replaces the
        // earlier column under that key.
        Map<String, List<String>> columns = new LinkedHashMap<>();
        int hCount = getHeaderCount();
        int rCount = getRowCount();
        for(int i = 0; i < hCount; i++)
        {
            String header = headers.get(i);
            List<String> column = new ArrayList<>();
            for(int j = 0; j < rCount; j++)
            {
                String item = rows.get(j)[i];
                column.add(item);
            }
            columns.put(header, column);
        }
        return columns;
    }
}
