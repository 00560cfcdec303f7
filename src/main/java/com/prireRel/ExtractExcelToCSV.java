package com.prireRel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;

/**
 * Extractor class that creates a CSV sheet based on an HSSF workbook file*/
public class ExtractExcelToCSV {

    public static final String MAMPERE = "mA";
    public static final String AMPERE = "A";
    public static final String OMEGA = "Ω";
    public static final String WATT = "W";
    public static final String OHM = "Ohm";
    public static final String VOLT = "V";
    public static final String PRCT = "%";
    public static final String HZ = "Hz";


    /**
     * Static, so whichever constructor call ran last decides which files every later
     * convertExcelToCsv call reads and writes.
     */
    private static String src, dest;

    /**
     * One inner list per sheet row, in row order. POI's iterators yield only rows and cells that
     * exist in the file, so a gap adds no empty column and later cells move left.
     */
    private static List<List<HSSFCell>> cellGrid;

    public ExtractExcelToCSV(String src, String dest) {
        this.src = src;
        this.dest = dest;
    }

    /**
     * Convert an HSSF Excel file into a CSV file
     */
    public static void convertExcelToCsv() throws IOException {
        // Only a missing source file is caught here. cellGrid has already been reset, so the
        // destination file is still created and left empty. Other read errors propagate before
        // anything is written.
        try {
            // init list
            cellGrid = new ArrayList<>();

            POIFSFileSystem my_xls_file;

            // get the Excel source file
            my_xls_file = new POIFSFileSystem(new FileInputStream(src));
            // create the workbook object
            HSSFWorkbook my_workbook = new HSSFWorkbook(my_xls_file);

            // only the first sheet is used in the HSSF file
            HSSFSheet my_sheet = my_workbook.getSheetAt(0);
            // Create an iterator over all the rows in the first sheet
            Iterator<Row> rowIterator = my_sheet.rowIterator();

            // Iterate through all the rows in the first sheet
            while (rowIterator.hasNext())
            {
                // Get a row object
                HSSFRow row = (HSSFRow) rowIterator.next();
                // Iterate through all the cells of the current row
                Iterator cellIterator = row.cellIterator();
                // the list of cells to store
                List<HSSFCell> cells = new ArrayList<HSSFCell>();
                while (cellIterator.hasNext()) {
                    // get the cell object
                    HSSFCell cell = (HSSFCell) cellIterator.next();
                    cells.add(cell);
                }
                cellGrid.add(cells);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // write to CSV
        File csvFile = new File(dest);
        PrintStream p = new PrintStream(csvFile);

        for (int i = 0; i < cellGrid.size(); i++) {
            List<HSSFCell> cells = cellGrid.get(i);
            for (int j = 0; j < cells.size(); j++) {
                // Ω becomes "Ohm" and é becomes e, so neither character appears in the CSV.
                String toPrint = cells.get(j).toString().replace(OMEGA, OHM)
                        .replace("é", "e");
                // The campaign banner, and a unit that is alone in the first column, are pushed
                // two columns right. For example, a first cell "V" is written as ";;V;". The
                // checks run after the replacements, so a cell holding Ω matches OHM.
                if(toPrint.equals("Campagne issue de mesures faites à partir d'un terminal Android")
                        || j==0 && (toPrint.equals(OHM)||toPrint.equals(VOLT)||toPrint.equals(AMPERE)
                        ||toPrint.equals(WATT)||toPrint.equals(PRCT))){
                    p.print(";;"+toPrint+";");
                    continue;
                }
                // A first cell that holds a single space is dropped, so the rest of that row
                // starts in the first column.
                if(j==0 && toPrint.equals(" "))continue;
                p.print(toPrint + ";");
            }
            // Each row ends with "\r\n" and then the line separator that println adds.
            p.println("\r\n");
        }
        p.close();
    }
}
