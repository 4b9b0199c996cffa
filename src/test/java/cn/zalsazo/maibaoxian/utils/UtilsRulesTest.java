package cn.zalsazo.maibaoxian.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;

import cn.zalsazo.maibaoxian.updateapp.UpdateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the helpers that the jobs rest on: ID numbers, versions, money. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void idCardCheckDigitBirthSexAndAge() {
        assertTrue(IDCardUtils.validateCard("33010619880512442X"));
        assertTrue(IDCardUtils.validateCard("33010619880512442x"));
        assertFalse(IDCardUtils.validateCard("330106198805124421")); // wrong check character
        assertFalse(IDCardUtils.validateCard("330106198802304425")); // no 30 February
        assertFalse(IDCardUtils.validateCard("330106" + (LocalDate.now().getYear() + 1) + "0101442X")); // not born yet
        assertFalse(IDCardUtils.validateCard("3301061988051244"));
        assertFalse(IDCardUtils.validateCard(null));
        assertTrue(IDCardUtils.validateCard("330106880512442")); // the old 15-digit form
        assertEquals("女", IDCardUtils.getSexByIdCard("33010619880512442X"));
        assertEquals("男", IDCardUtils.getSexByIdCard("310115199003071239"));
        assertEquals("", IDCardUtils.getSexByIdCard("330106198805124421"));
        assertEquals("1988.05.12", IDCardUtils.getBirthByIdCard("33010619880512442X"));
        assertEquals(String.valueOf(Period.between(LocalDate.of(1988, 5, 12), LocalDate.now()).getYears()),
                IDCardUtils.getAgeByIdCard("33010619880512442X"));
    }

    @Test
    public void secondVersionNewerIsPositiveAndAnEmptyFirstIsOldest() {
        UpdateHelper helper = UpdateHelper.getHelper();
        assertTrue(helper.compareVersion("1.0.9", "1.0.10") > 0);
        assertTrue(helper.compareVersion("1.1", "1.0.10") < 0);
        assertEquals(0, helper.compareVersion("1.0", "1.0.0"));
        assertTrue(helper.compareVersion(null, "1.0.0") > 0);
        assertTrue(helper.compareVersion("", "1.0.0") > 0);
    }

    @Test
    public void moneyHasTwoDecimalsAndEmptyIsZero() {
        assertEquals("1234.50", Utils.moneyFormat("1234.5"));
        assertEquals("0.00", Utils.moneyFormat(""));
        assertEquals("12万", Utils.moneyInTenK(120000));
    }
}
