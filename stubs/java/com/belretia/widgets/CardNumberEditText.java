// Stands in for the payment SDK's CardNumberEditText type (written from its callers).
package com.belretia.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.belretia.sdk.CardSchemeCallBack;
import com.belretia.sdk.payment.CardOption;

/**
 * A field for a card number that tells the scheme of the number as it is typed.
 */
public class CardNumberEditText extends AppCompatEditText {

    private CardOption.CardScheme cardScheme;

    /**
     * Made from a layout.
     */
    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tells the callback the scheme of the number whenever it changes.
     */
    public void getCardScheme(final CardSchemeCallBack callBack) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CardOption.CardScheme scheme = CardOption.CardScheme.getCardScheme(s.toString());
                if (scheme != cardScheme) {
                    cardScheme = scheme;
                    callBack.onCardSchemeReceived(scheme);
                }
            }
        });
    }
}
