// Stand-in for StyleableToast (not served here): a Toast that shows its text in the given colours.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    private StyleableToast() {}

    public static class Builder {

        private final Context context;
        private String text;
        private int textColor;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Shows a plain padded TextView for LENGTH_SHORT; the library's toast also draws a rounded
         * background and can take icons, which this stub lacks.
         */
        public void show() {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            view.setBackgroundColor(backgroundColor);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            toast.setView(view);
            toast.show();
        }
    }
}
