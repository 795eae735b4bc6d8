/*
 * A custom-amount Rightell screen lets the user type both the phone number and the amount. Two
 * TextWatchers keep tell and money in sync with their fields. A single button routes to the 724,
 * 770 or 733 builder according to the "samaneSharj" preference read in onCreateView. The 724 and
 * 770 builders check the number length, then refuse an empty amount, before dialling via
 * ACTION_CALL; the 733 builder checks only the number.
 */
package ir.allario.keyboard.sharj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.allario.keyboard.R;
import ir.allario.keyboard.latin.MainActivity;

public class RightellFragmentC extends Fragment {
    private TextView txtDec,txtDec2,txtDec3,txtRightellCustomDirect;
    private EditText edtRightellCustomTell,edtRightellCustomMoney;
    /**
     * Initialised to empty and then overwritten from the fields in onCreateView, so the builders
     * never see null.
     */
    private String tell="",money="";
    private SharedPreferences sp;
    /**
     * Read once when the view is created, defaulting to "724"; any other stored value makes the
     * button do nothing.
     */
    private String comp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.r_fragment_c, container, false);

        sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        comp=sp.getString("samaneSharj","724");
        txtDec= (TextView) view.findViewById(R.id.txt_i_dec);
        txtDec2= (TextView) view.findViewById(R.id.txt_i_dec2);
        txtDec3= (TextView) view.findViewById(R.id.txt_i_dec3);
        txtRightellCustomDirect= (TextView) view.findViewById(R.id.txt_i_custom_direct);
        edtRightellCustomTell= (EditText) view.findViewById(R.id.edt_i_custom_tell);
        edtRightellCustomMoney= (EditText) view.findViewById(R.id.edt_i_custom_money);

        txtDec.setTypeface(MainActivity.yekanfont);
        txtDec2.setTypeface(MainActivity.yekanfont);
        txtDec3.setTypeface(MainActivity.yekanfont);
        txtRightellCustomDirect.setTypeface(MainActivity.yekanfont);

        // Seeds both strings with existing field text before the watchers are attached.
        tell=edtRightellCustomTell.getText().toString();
        money=edtRightellCustomMoney.getText().toString();


        edtRightellCustomTell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                 // Holds the entire field text after each change, not just the inserted span.
                 tell=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtRightellCustomMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                 money=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The third argument is always "15" here. The amount is forwarded as typed after digit
        // conversion; it is not parsed as a number.
        txtRightellCustomDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    // The amount is digit-converted; an empty amount is refused with a toast.
                    samanSharj(replaceNum(money),replaceNum(tell),"15");
                }else if (comp.equals("770"))
                {
                    mabanSharj(replaceNum(money),replaceNum(tell),"15");
                }else if(comp.equals("733"))
                {
                    // The typed amount is ignored on this path.
                    samane733(replaceNum(tell));
                }

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Checks run in order: a number under ten characters is reported first, so with both fields
     * empty, only the number toast appears. Any non-empty amount text, such as "12a", passes
     * unchanged into the dialled string.
     */
    private void samanSharj(String azMablagh,String number,String sharj) {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }
        else if(azMablagh.length()==0)
        {
            Toast.makeText(getActivity(),"مبلغ وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }
        else {
            // Example: money "۳۰۰۰۰" and tell "09123456789" give
            // "*724*10176061*30000*64*15*1*09123456789*219%23".
            String ussd = "*724*10176061*" + azMablagh + "*64*" + sharj + "*1*" + number + "*219"+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd)));
            Log.i("myLog", ussd);
        }
    }
    /**
     * Same checks and order as samanSharj, but the third argument precedes "*1*64*" and the
     * number.
     */
    private void mabanSharj(String azMablagh,String number,String sharj)
    {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else if(azMablagh.length()==0)
        {
            Toast.makeText(getActivity(),"مبلغ وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else {
            String ussd = "*770*7777*"+azMablagh+"*"+sharj+"*1*64*"+number+"*219"+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd)));
            Log.i("myLog", ussd);
        }


    }
    /**
     * Requires only a number of at least ten characters; nothing is logged on this path.
     */
    private void samane733(String number) {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else {
            String ussd = "*733*3*"+number+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ussd)));
        }
    }

    // Converts Persian digits to ASCII digits
    private String replaceNum(String in)
    {
        String s=in;
        // Each digit is replaced everywhere in turn, so mixed input such as "۱2۳" becomes "123".
        // Other characters pass through unchanged.
        s = s.replace("۰","0");
        s = s.replace("۱","1");
        s = s.replace("۲","2");
        s = s.replace("۳","3");
        s = s.replace("۴","4");
        s = s.replace("۵","5");
        s = s.replace("۶","6");
        s = s.replace("۷","7");
        s = s.replace("۸","8");
        s = s.replace("۹","9");
        return s;
    }
}
