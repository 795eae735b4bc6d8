/*
 * Lets the user type both a phone number and an amount, then dials one USSD code built from them.
 * Two TextWatchers keep tell and money current, and comp is read once from the "samaneSharj"
 * preference in onCreateView. The single button uses comp to pick samanSharj, mabanSharj or
 * samane733 and passes them text converted by replaceNum. The first two formats reject an empty
 * amount as well as a short number, while the third uses the number alone.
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

public class IrancellFragmentC extends Fragment {

    private TextView txtIrancellCustomDirect;
    private EditText edtIranCustomTell;
    private EditText edtIranCustomMoney;
    /**
     * Overwritten in onCreateView with the field's current text, and again on each edit.
     */
    private String tell="";
    private String money="";
    private TextView txtDec;
    private TextView txtDec2;
    private TextView txtDec3;
    private SharedPreferences sp;
    /**
     * Selects the dialing format; any value other than "724", "770" or "733" makes the button do
     * nothing.
     */
    private String comp;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.i_fragment_c, container, false);
        sp = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Read once per view creation, with "724" as the default when the key is unset.
        comp = sp.getString("samaneSharj","724");
        txtDec = (TextView) rootView.findViewById(R.id.txt_i_dec);
        txtDec2 = (TextView) rootView.findViewById(R.id.txt_i_dec2);
        txtDec3 = (TextView) rootView.findViewById(R.id.txt_i_dec3);
        txtIrancellCustomDirect = (TextView) rootView.findViewById(R.id.txt_i_custom_direct);
        edtIranCustomTell = (EditText) rootView.findViewById(R.id.edt_i_custom_tell);
        edtIranCustomMoney = (EditText) rootView.findViewById(R.id.edt_i_custom_money);
        txtDec.setTypeface(MainActivity.yekanfont);
        txtDec2.setTypeface(MainActivity.yekanfont);
        txtDec3.setTypeface(MainActivity.yekanfont);
        txtIrancellCustomDirect.setTypeface(MainActivity.yekanfont);
        tell = edtIranCustomTell.getText().toString();
        money = edtIranCustomMoney.getText().toString();

        edtIranCustomTell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the raw text, which may contain Persian digits, because conversion
                // happens only at click time.
                tell = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtIranCustomMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the amount the same way. It is not checked to be numeric, so any
                // non-empty text is placed in the code.
                money = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtIrancellCustomDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(comp.equals("724")){
                    // The custom amount is always sent with index "12". The amount and the phone
                    // number both go through replaceNum.
                    samanSharj(replaceNum(money),replaceNum(tell),"12");
                }else if (comp.equals("770")){
                    mabanSharj(replaceNum(money),replaceNum(tell),"12");
                }else if (comp.equals("733")){
                    // The amount field is ignored for this format, even if it is filled.
                    samane733(replaceNum(tell));
                }
            }
        });

        return rootView;
    }

    private void samanSharj(String money, String phone, String paketNumber){
        // The phone length is checked before the empty amount, so a short number with no amount
        // shows only the number message.
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else if(money.length()==0){
            Toast.makeText(getActivity(),"مبلغ وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            // For example, amount "30000", phone "09120000000" and index "12" give
            // *724*10176061*30000*64*12*1*09120000000*219%23, where # is encoded as %23 so it
            // survives in the tel: URI.
            String ussd = "*724*10176061*"+money+"*64*"+paketNumber+"*1*"+phone+"*219"+Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
            Log.i("myLog",ussd);
        }
    }

    private void mabanSharj(String money, String phone, String paketNumber){
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else if(money.length()==0){
            Toast.makeText(getActivity(),"مبلغ وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            // Here the amount and index precede the fixed "1*64" part, giving for example
            // *770*7777*30000*12*1*64*09120000000*219%23.
            String ussd = "*770*7777*"+money+"*"+paketNumber+"*1*64*"+phone+"*219"+Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
            Log.i("myLog",ussd);
        }
    }

    private void samane733(String phone) {
        if(phone.length()<10){
            Toast.makeText(getActivity(),"شماره ی وارد شده معتبر نیست",Toast.LENGTH_LONG).show();
        }else{
            // Only the number goes into the code, as in *733*3*09120000000%23, and no log line is
            // written for this format.
            String ussd = "*733*3*"+phone+Uri.encode("#");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussd));
            startActivity(intent);
        }
    }

    /**
     * Converts the Persian digits ۰ to ۹ to the ASCII digits 0 to 9. Any other character,
     * including a space or dash, stays in place and counts toward the ten-character check.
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
