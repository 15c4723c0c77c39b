package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter  {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(source.equals(".") && dest.toString().length() == 0) return "0.";
        if(dest.toString().contains(".")){
            int index = dest.toString().indexOf(".");
            String substring = dest.toString().substring(index);
            // Only text put after the point counts, and all of it: at most two decimals remain.
            if(dstart > index && substring.length() - (dend - dstart) + (end - start) > 3){
                return "";
            }
        }
        return null;
    }
}
