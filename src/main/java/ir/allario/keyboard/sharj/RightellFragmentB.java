/*
 * A second Rightell amount screen with five tiles, from 20000 to 500000. Unlike the first screen,
 * each tile sends its own third argument to the builders. onCreateView reads the "samaneSharj"
 * preference once and mirrors the phone field into edtText with a TextWatcher. It routes each tap
 * to the 724, 770 or 733 builder, which checks the converted number's length and then dials via
 * ACTION_CALL.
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

public class RightellFragmentB extends Fragment{
    private EditText edtRightellDirect;
    private String edtText;
    private SharedPreferences sp;
    /**
     * Chosen once per view creation, defaulting to "724"; with an unrecognised value, tile taps
     * are ignored.
     */
    private String comp;
    /**
     * There is no 10000 tile on this screen; txtDec and txtDec2 are styled only.
     */
    private TextView txtRightell2,txtRightell5,txtRightell10,txtRightell20,txtRightell50,txtDec,txtDec2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.r_fragment_b, container, false);

        sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        comp=sp.getString("samaneSharj","724");

        txtRightell2 = (TextView) view.findViewById(R.id.txt_i_2);
        txtRightell5 = (TextView) view.findViewById(R.id.txt_i_5);
        txtRightell10 = (TextView) view.findViewById(R.id.txt_i_10);
        txtRightell20 = (TextView) view.findViewById(R.id.txt_i_20);
        txtRightell50 = (TextView) view.findViewById(R.id.txt_i_50);
        txtDec= (TextView) view.findViewById(R.id.txt_i_dec);
        txtDec2= (TextView) view.findViewById(R.id.txt_i_dec2);
        edtRightellDirect= (EditText) view.findViewById(R.id.edt_i_direct);
        // Initial read so that text already in the field counts before any edit fires the watcher.
        edtText=edtRightellDirect.getText().toString();

        txtRightell2.setTypeface(MainActivity.yekanfont);
        txtRightell5.setTypeface(MainActivity.yekanfont);
        txtRightell10.setTypeface(MainActivity.yekanfont);
        txtRightell20.setTypeface(MainActivity.yekanfont);
        txtRightell50.setTypeface(MainActivity.yekanfont);
        txtDec.setTypeface(MainActivity.yekanfont);
        txtDec2.setTypeface(MainActivity.yekanfont);


        edtRightellDirect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the full current text on every change, keeping edtText identical to the
                // field.
                edtText=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Tile-to-argument pairs: 20000→"15", 50000→"16", 100000→"17", 200000→"18", 500000→"20".
        // The 733 branch ignores both values.
        txtRightell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    // Example: with the field holding "09123456789", this dials
                    // "*724*10176061*20000*64*15*1*09123456789*219%23".
                    samanSharj("20000",replaceNum(edtText),"15");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("20000",replaceNum(edtText),"15");
                }
                else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtRightell5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    // Changing a tile's amount means editing both the 724 and 770 calls here,
                    // since each branch repeats the literals.
                    samanSharj("50000",replaceNum(edtText),"16");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("50000",replaceNum(edtText),"16");
                }
                else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtRightell10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    samanSharj("100000",replaceNum(edtText),"17");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("100000",replaceNum(edtText),"17");
                }
                else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtRightell20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    samanSharj("200000",replaceNum(edtText),"18");
                }
                else if (comp.equals("770"))
                {
                    mabanSharj("200000",replaceNum(edtText),"18");
                }
                else if(comp.equals("733"))
                {
                    // Every tile on this screen produces the same 733 string for a given number.
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtRightell50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    samanSharj("500000",replaceNum(edtText),"20");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("500000",replaceNum(edtText),"20");
                }
                else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });

        return view;
    }

    /**
     * Refuses numbers shorter than ten characters with a long toast and dials nothing; otherwise
     * it assembles the string, starts the call, and logs it under "myLog".
     */
    private void samanSharj(String azMablagh, String number, String sharj) {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }
        else {
            // '#' is sent as "%23" so the tel: URI parser keeps it as part of the number instead
            // of treating it as a fragment marker.
            String ussd = "*724*10176061*" + azMablagh + "*64*" + sharj + "*1*" + number + "*219"+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd)));
            Log.i("myLog", ussd);
        }
    }
    /**
     * The third argument comes right after the amount, and "*1*64*" precedes the number. For 50000
     * with "16", this gives "*770*7777*50000*16*1*64*<number>*219%23".
     */
    private void mabanSharj(String azMablagh,String number,String sharj)
    {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else {
            String ussd = "*770*7777*"+azMablagh+"*"+sharj+"*1*64*"+number+"*219"+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd)));
            Log.i("myLog", ussd);
        }


    }

    /**
     * Only the number is validated and embedded: "*733*3*" + number + "%23".
     */
    private void samane733(String number) {

        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else
        {
            String ussd = "*733*3*"+number+ Uri.encode("#");
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ussd)));
        }

    }
    // Converts Persian digits to ASCII digits
    private String replaceNum(String in)
    {
        String s=in;
        // Example: "۰۹۳۵ ۱۲۳ ۴۵۶۷" becomes "0935 123 4567". The two spaces are kept and make the
        // length 13, so the length check passes.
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
