package aio.yftx.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.time.LocalDate;

/** The ID-card rules as the patient and signing screens read them: 0 is valid, anything else rejected. */
public class IdCardValidatorTest {

    @Test
    public void validNumbersGiveBirthDateAndGender() {
        IdCardValidator card = new IdCardValidator("11010519491231002x");
        assertEquals(0, card.validate());
        assertEquals("1949-12-31", card.getYear() + "-" + card.getMonth() + "-" + card.getDay());
        assertEquals("女", card.getGender());
        IdCardValidator man = new IdCardValidator("440304199006151235");
        assertEquals(0, man.validate());
        assertEquals("男", man.getGender());
        // the old 15-digit numbers are of the 1900s and have no check digit
        IdCardValidator old = new IdCardValidator("110105491231002");
        assertEquals(0, old.validate());
        assertEquals("1949", old.getYear());
    }

    @Test
    public void wrongCheckDigitOrImpossibleBirthDateIsRejected() {
        assertNotEquals(0, new IdCardValidator("110105194912310021").validate());
        // 30 February and a birthday in the future, each with its right check digit
        assertNotEquals(0, new IdCardValidator("440304199002301232").validate());
        assertNotEquals(0, new IdCardValidator("110105209912310029").validate());
    }

    @Test
    public void ageCountsFullYearsUpToTheBirthday() {
        LocalDate today = LocalDate.now();
        assertEquals(30, IdCardValidator.getAgeByBirthday(today.minusYears(30).toString()));
        assertEquals(29, IdCardValidator.getAgeByBirthday(today.minusYears(30).plusDays(1).toString()));
    }
}
