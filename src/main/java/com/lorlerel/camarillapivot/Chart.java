package com.lorlerel.camarillapivot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Closing prices of one symbol ("myScrip") as a line, oldest session on the left. "EX" set to
 * "BSE" reads the BSE history page; otherwise the NSE one.
 */
public class Chart extends AppCompatActivity {
    private String symbol, source;
    LineView lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        symbol = getIntent().getStringExtra("myScrip");
        source = "BSE".equals(getIntent().getStringExtra("EX")) ? ".BO" : ".NS";
        getSupportActionBar().setTitle(symbol);
        lineView = new LineView(this);
        setContentView(lineView);
        new HISTORY().execute();
    }

    /**
     * Reads the history page, whose table cells come seven to a session, newest first: date,
     * open, high, low, close, adjusted close and volume. Returns null when the page can't be read.
     */
    private class HISTORY extends AsyncTask<Void, Void, List<Float>> {
        @Override
        protected List<Float> doInBackground(Void... voids) {
            try {
                Elements cells = Jsoup.connect("https://in.finance.yahoo.com/quote/" + symbol + source + "/history/")
                        .get().getElementsByTag("td");
                List<Float> closes = new ArrayList<>();
                for (int i = 4; i < cells.size(); i += 7) {
                    closes.add(Float.parseFloat(cells.get(i).text().replace(",", "")));
                }
                Collections.reverse(closes);
                return closes;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Float> closes) {
            if (closes == null || closes.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Chart data not available", Toast.LENGTH_SHORT).show();
            } else {
                lineView.setPrices(closes);
            }
        }
    }

    /**
     * Draws the prices as one line scaled to the view, lowest price at the bottom edge.
     */
    static class LineView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<Float> prices = new ArrayList<>();

        LineView(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#009b2c"));
            paint.setStrokeWidth(4);
        }

        void setPrices(List<Float> prices) {
            this.prices = prices;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (prices.size() < 2) {
                return;
            }
            float min = Collections.min(prices), max = Collections.max(prices);
            float range = max > min ? max - min : 1;
            float stepX = (float) getWidth() / (prices.size() - 1);
            for (int i = 1; i < prices.size(); i++) {
                canvas.drawLine((i - 1) * stepX, y(prices.get(i - 1), min, range),
                        i * stepX, y(prices.get(i), min, range), paint);
            }
        }

        private float y(float price, float min, float range) {
            return getHeight() - (price - min) / range * getHeight();
        }
    }
}
