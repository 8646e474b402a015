package com.xiaomi.payment.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the wallet shows a user's phone number and e-mail: cleaned, then partly masked. */
@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

    @Test
    public void phoneCoverMasksTheMiddleOfMobileAndHomeNumbers() {
        PhoneFormatter phone = new PhoneFormatter();
        // Eleven digits keep 3 at the head and 2 at the tail, masking 6. Eight digits keep 2 and
        // 3, masking 3.
        assertEquals("138******78", phone.cover("13812345678"));
        assertEquals("12***678", phone.cover("12345678"));
        // A number shorter than the mask keeps its head and masks only what it has.
        assertEquals("12*", phone.cover("123"));
    }

    @Test
    public void phoneCleanKeepsOnlyDialableCharacters() {
        PhoneFormatter phone = new PhoneFormatter();
        // Spaces and dashes go, '+' stays: 14 characters, '+' and 13 digits.
        assertEquals("+8613812345678", phone.clean("+86 138-1234 5678"));
        assertEquals(14, phone.getValidCharNum("+86 138-1234 5678"));
    }

    @Test
    public void emailCoverMasksTheLocalNameByItsLength() {
        // Masked by local-name length: 1 keeps none, 3 keeps 1, 5 keeps 2, and 8 keeps 2 at the
        // head and 1 at the tail.
        EmailFormatter email = new EmailFormatter();
        assertEquals("*@a.com", email.cover("x@a.com"));
        assertEquals("a**@a.com", email.cover("abc@a.com"));
        assertEquals("ab***@a.com", email.cover("abcde@a.com"));
        assertEquals("ab*****h@a.com", email.cover("abcdefgh@a.com"));
        // Long names mask nine characters from the third on.
        assertEquals("ab*********lmnopqrst@a.com", email.cover("abcdefghijklmnopqrst@a.com"));
        // Without an '@' nothing is masked.
        assertEquals("abcdef", email.cover("abcdef"));
    }
}
