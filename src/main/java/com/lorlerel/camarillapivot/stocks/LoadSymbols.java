package com.lorlerel.camarillapivot.stocks;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a list of names from an asset file, one name per line.
 */
public class LoadSymbols {
    /**
     * The names of the last file read. Each read makes a new list, so a list taken from here
     * earlier keeps its contents.
     */
    public static ArrayList<String> symbols_list = new ArrayList<>();

    public static void readSymbols(Context context, String asset) {
        ArrayList<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        symbols_list = list;
    }
}
