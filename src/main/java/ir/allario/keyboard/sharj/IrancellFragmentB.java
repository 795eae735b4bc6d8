/*
 * Turns a tap on one of five fixed-amount buttons into a USSD dial request for the phone number
 * typed in the field. onCreateView reads the "samaneSharj" preference once into comp and keeps
 * edtText in step with the field through a TextWatcher. It also wires each button to a fixed
 * amount string and index. On a tap, comp picks samanSharj, mabanSharj or samane733, and each
 * receives the number after replaceNum has converted Persian digits. A number shorter than ten
 * characters shows a toast instead of dialing.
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

public class IrancellFragmentB  extends Fragment {

    private TextView txtIran1;
    private TextView txtIran2;
    private TextView txtIran5;
    private TextView txtIran10;
    private TextView txtIran20;
    private TextView txtDec;
    private TextView txtDec2;
    private EditText edtIrancellDirect;
    /**
     * Holds the latest text of edtIrancellDirect. The watcher updates it on every edit, so the
     * click handlers read this field rather than querying the view.
     */
    private String edtText;
    private SharedPreferences sp;
    /**
     * Selects the dialing format: "724", "770" and "733" each choose one, and any other value
     * makes every button do nothing.
     */
    private String comp;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.i_fragment_b, container, false);
        sp = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The preference is read only here, so a change to it takes effect only when the view is
        // created again. The default "724" applies when the key is absent.
        comp = sp.getString("samaneSharj","724");
        txtIran1 = (TextView) rootView.findViewById(R.id.txt_i_1);
        txtIran2 = (TextView) rootView.findViewById(R.id.txt_i_2);
        txtIran5 = (TextView) rootView.findViewById(R.id.txt_i_5);
        txtIran10 = (TextView) rootView.findViewById(R.id.txt_i_10);
        txtIran20 = (TextView) rootView.findViewById(R.id.txt_i_20);
        txtDec = (TextView) rootView.findViewById(R.id.txt_i_dec);
        txtDec2 = (TextView) rootView.findViewById(R.id.txt_i_dec2);
        edtIrancellDirect = (EditText) rootView.findViewById(R.id.edt_i_direct);
        // Seeds edtText with whatever the field already holds, since the watcher fires only on
        // later edits.
        edtText = edtIrancellDirect.getText().toString();
        txtIran1.setTypeface(MainActivity.yekanfont);
        txtIran2.setTypeface(MainActivity.yekanfont);
        txtIran5.setTypeface(MainActivity.yekanfont);
        txtIran10.setTypeface(MainActivity.yekanfont);
        txtIran20.setTypeface(MainActivity.yekanfont);
        txtDec.setTypeface(MainActivity.yekanfont);
        txtDec2.setTypeface(MainActivity.yekanfont);
        edtIrancellDirect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // onTextChanged already sees the full new text, so the other two callbacks stay
              // empty.
              edtText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtIran1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button follows this pattern: the same amount string goes to both the "724"
                // and "770" formats along with the button's index, while "733" ignores the amount
                // and sends only the number.
                if(comp.equals("724")){
                    samanSharj("10000",replaceNum(edtText),"0");
                }else if (comp.equals("770")){
                    mabanSharj("10000",replaceNum(edtText),"0");
                }else if (comp.equals("733")){
                    samane733(replaceNum(edtText));
                }

            }
        });
        txtIran2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comp.equals("724")){
                    samanSharj("20000",replaceNum(edtText),"1");
                }else if (comp.equals("770")){
                    mabanSharj("20000",replaceNum(edtText),"1");
                }else if (comp.equals("733")){
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtIran5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comp.equals("724")){
                    samanSharj("50000",replaceNum(edtText),"2");
                }else if (comp.equals("770")){
                    mabanSharj("50000",replaceNum(edtText),"2");
                }else if (comp.equals("733")){
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtIran10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comp.equals("724")){
                    samanSharj("100000",replaceNum(edtText),"3");
                }else if (comp.equals("770")){
                    mabanSharj("100000",replaceNum(edtText),"3");
                }else if (comp.equals("733")){
                    samane733(replaceNum(edtText));
                }
            }
        });
        txtIran20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comp.equals("724")){
                    // The last button uses index "12", so the indices run 0, 1, 2, 3, 12 rather
                    // than consecutively, and they must be kept as given.
                    samanSharj("200000",replaceNum(edtText),"12");
                }else if (comp.equals("770")){
                    mabanSharj("200000",replaceNum(edtText),"12");
                }else if (comp.equals("733")){
                    samane733(replaceNum(edtText));
                }
            }
        });
        return rootView;
    }

    /**
     * Builds and dials the "724"-format code from the money, a fixed field, the index and the
     * phone, in that order, ending in an encoded hash.
     */
    private void samanSharj(String money, String phone, String paketNumber){
        // Only the length is checked, on text already converted by replaceNum, so any ten or more
        // characters pass.
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            // For example, money "10000", phone "09120000000" and index "0" give
            // *724*10176061*10000*64*0*1*09120000000*219%23. Uri.encode turns # into %23 so that
            // the tel: URI does not treat it as the start of a fragment.
            String ussd = "*724*10176061*"+money+"*64*"+paketNumber+"*1*"+phone+"*219"+Uri.encode("#");
            // ACTION_CALL places the call directly, without the dialer asking for confirmation,
            // and it needs the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
            Log.i("myLog",ussd);
        }
    }

    /**
     * Applies the same length check as samanSharj but uses a different field order: the money and
     * index come before the fixed "1*64" and the phone. For example, "20000", "09120000000" and
     * "1" give *770*7777*20000*1*1*64*09120000000*219%23.
     */
    private void mabanSharj(String money, String phone, String paketNumber){
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            String ussd = "*770*7777*"+money+"*"+paketNumber+"*1*64*"+phone+"*219"+Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
            Log.i("myLog",ussd);
        }
    }

    /**
     * Takes only the phone, because the amount and index play no part in this format. Unlike the
     * other two builders, it writes nothing to the log.
     */
    private void samane733(String phone) {
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            String ussd = "*733*3*"+phone+Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
        }
    }

    /**
     * Maps each Extended Arabic-Indic digit typed on a Persian keyboard to its ASCII digit, one by
     * one, and passes every other character through unchanged; for example, "۰۹۱۲" becomes "0912".
     */
    private String replaceNum(String in) {
        in = in.replace("۰","0");
        in = in.replace("۱","1");
        in = in.replace("۲","2");
        in = in.replace("۳","3");
        in = in.replace("۴","4");
        in = in.replace("۵","5");
        in = in.replace("۶","6");
        in = in.replace("۷","7");
        in = in.replace("۸","8");
        in = in.replace("۹","9");
        return in;
    }
}
