/*
 * A Rightell top-up screen turns a tap on one of six amount tiles into a dialled USSD string.
 * onCreateView reads the stored "samaneSharj" preference once, and keeps the phone-number field
 * mirrored into edtText through a TextWatcher. It then wires each tile to one of three builders
 * chosen by that preference. Each builder converts Persian digits, rejects numbers shorter than
 * ten characters with a toast, and otherwise starts an ACTION_CALL intent with the assembled tel:
 * URI.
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

public class RightellFragmentA extends Fragment {
    private SharedPreferences sp;
    /**
     * Read only once in onCreateView, with "724" as the default. A later change to the preference
     * has no effect here until the view is recreated, and any value other than 724, 770 or 733
     * makes every tile tap do nothing.
     */
    private String comp;
    /**
     * The six tiles each pass their own fixed amount string to the builders; txtDec and txtDec2
     * only receive the typeface.
     */
    private TextView txtRightell1,txtRightell2,txtRightell5,txtRightell10,txtRightell20,txtRightell50,txtDec,txtDec2;
    private EditText edtRightellDirect;
    /**
     * Plain-string copy of the phone field, so the click handlers never touch the EditText
     * directly.
     */
    private String edtText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.r_fragment_a, container, false);

        sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        comp=sp.getString("samaneSharj","724");
        txtRightell2 = (TextView) view.findViewById(R.id.txt_i_2);
        txtRightell1 = (TextView) view.findViewById(R.id.txt_i_1);
        txtRightell5 = (TextView) view.findViewById(R.id.txt_i_5);
        txtRightell10 = (TextView) view.findViewById(R.id.txt_i_10);
        txtRightell20 = (TextView) view.findViewById(R.id.txt_i_20);
        txtRightell50 = (TextView) view.findViewById(R.id.txt_i_50);
        txtDec= (TextView) view.findViewById(R.id.txt_i_dec);
        txtDec2= (TextView) view.findViewById(R.id.txt_i_dec2);
        edtRightellDirect= (EditText) view.findViewById(R.id.edt_i_direct);
        // Seeded before the watcher is attached so that text already in the field is used even if
        // the user never edits it.
        edtText=edtRightellDirect.getText().toString();

        // Applies the typeface held in MainActivity's static field to every label.
        txtRightell1.setTypeface(MainActivity.yekanfont);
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
              // The whole current sequence is copied rather than the changed span, so edtText
              // always equals the full field text.
              edtText=charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // All six tile handlers share this shape; only the amount string differs, and the third
        // argument is "60" for every tile.
        txtRightell1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    // Example: with comp "724" and the field holding "۰۹۱۲۳۴۵۶۷۸۹", replaceNum
                    // yields "09123456789" (11 characters), and the dialled string becomes
                    // "*724*10176061*10000*64*60*1*09123456789*219%23".
                    samanSharj("10000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("10000",replaceNum(edtText),"60");
                }else if(comp.equals("733"))
                    {
                            // The 733 builder receives only the number, so the tapped tile's
                            // amount is not used and all six tiles dial the same string.
                            samane733(replaceNum(edtText));
                        }
            }
        });
        txtRightell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    samanSharj("20000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("20000",replaceNum(edtText),"60");
                } else if(comp.equals("733"))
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
                    samanSharj("50000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("50000",replaceNum(edtText),"60");
                } else if(comp.equals("733"))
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
                    samanSharj("100000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("100000",replaceNum(edtText),"60");
                } else if(comp.equals("733"))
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
                    samanSharj("200000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("200000",replaceNum(edtText),"60");
                } else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtRightell50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(comp.equals("724"))
                {
                    samanSharj("500000",replaceNum(edtText),"60");
                }
                else if(comp.equals("770"))
                {
                    mabanSharj("500000",replaceNum(edtText),"60");
                } else if(comp.equals("733"))
                {
                    samane733(replaceNum(edtText));
                }
            }
        });
        return view;
    }

    /**
     * Validates first, then builds and dials. The check counts characters, not digits, so spaces
     * or other symbols left after replaceNum still count toward the ten.
     */
    private void samanSharj(String azMablagh,String number,String sharj) {
        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }
        else {
            // Uri.encode("#") gives "%23". A raw '#' would be parsed as the start of a URI
            // fragment and dropped from the dialled number.
            String ussd = "*724*10176061*" + azMablagh + "*64*" + sharj + "*1*" + number + "*219"+ Uri.encode("#");
            // ACTION_CALL places the call directly without a dialler confirmation, which the
            // platform allows only with the CALL_PHONE permission.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd)));
            Log.i("myLog", ussd);
        }


    }
    /**
     * Uses the same validation as samanSharj but a different field order: the amount, then the
     * third argument, then "*1*64*" before the number. For example, ("10000", "09123456789", "60")
     * gives "*770*7777*10000*60*1*64*09123456789*219%23".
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
     * Builds "*733*3*" + number + "%23"; for "09123456789" that is "*733*3*09123456789%23". Unlike
     * the other two builders, it writes no log line.
     */
    private void samane733(String number) {

        if(number.length()<10)
        {
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else
            {
                String ussd = "*733*3*"+number+Uri.encode("#");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ussd)));
                }

    }

    // Converts Persian digits to ASCII digits
    private String replaceNum(String in)
    {
        String s=in;
        // Each call replaces every occurrence of one digit, so the ten passes in sequence convert
        // the whole string. Characters outside ۰–۹ are kept unchanged, and empty input returns
        // empty.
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
