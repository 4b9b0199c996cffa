package cn.zalsazo.maibaoxian.utils;

import java.util.Calendar;

/**
 * Chinese resident ID numbers (18 digits with check character, or the old 15-digit form):
 * validity, birth date, sex and age.
 */
public class IDCardUtils {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim().toUpperCase();
        if (card.matches("\\d{15}")) {
            return birthOf(card) != null;
        }
        if (!card.matches("\\d{17}[\\dX]") || birthOf(card) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
    }

    /** {year, month, day} of a valid birth date in the number, or null. */
    private static int[] birthOf(String card) {
        String date;
        if (card.length() == 15) {
            date = "19" + card.substring(6, 12);
        } else if (card.length() == 18) {
            date = card.substring(6, 14);
        } else {
            return null;
        }
        return parseDate(date);
    }

    /** {year, month, day} from "yyyyMMdd" digits, or null when not a past real date. */
    private static int[] parseDate(String digits) {
        if (!digits.matches("\\d{8}")) {
            return null;
        }
        int year = Integer.parseInt(digits.substring(0, 4));
        int month = Integer.parseInt(digits.substring(4, 6));
        int day = Integer.parseInt(digits.substring(6, 8));
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        try {
            calendar.set(year, month - 1, day);
            if (year < 1800 || calendar.getTimeInMillis() > System.currentTimeMillis()) {
                return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new int[]{year, month, day};
    }

    /** "男" or "女" from the sex digit of a valid number, "" otherwise. */
    public static String getSexByIdCard(String idCard) {
        if (!validateCard(idCard)) {
            return "";
        }
        String card = idCard.trim();
        return sexOf(card.charAt(card.length() == 15 ? 14 : 16));
    }

    /** Sex from a number whose middle is masked; the sex digit (17th of 18) must be shown. */
    public static String getSexFromHiddenIdCard(String idCard) {
        if (idCard == null || idCard.trim().length() != 18) {
            return "";
        }
        return sexOf(idCard.trim().charAt(16));
    }

    private static String sexOf(char c) {
        if (c < '0' || c > '9') {
            return "";
        }
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    /** Birth date "yyyy.MM.dd" of a valid number, "" otherwise. */
    public static String getBirthByIdCard(String idCard) {
        if (!validateCard(idCard)) {
            return "";
        }
        int[] birth = birthOf(idCard.trim().toUpperCase());
        return String.format("%04d.%02d.%02d", birth[0], birth[1], birth[2]);
    }

    /** Age in whole years of a valid number, "" otherwise. */
    public static String getAgeByIdCard(String idCard) {
        if (!validateCard(idCard)) {
            return "";
        }
        return age(birthOf(idCard.trim().toUpperCase()));
    }

    /** Age in whole years from a birth date such as "1990-01-31", "" when unreadable. */
    public static String getAgeByBirthDate(String birthDate) {
        if (birthDate == null) {
            return "";
        }
        String[] parts = birthDate.trim().split("\\D+");
        String digits = parts.length == 3 && parts[0].length() == 4 && parts[1].length() <= 2 && parts[2].length() <= 2
                ? String.format("%s%02d%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                : birthDate.replaceAll("\\D", "");
        if (digits.length() < 8) {
            return "";
        }
        int[] birth = parseDate(digits.substring(0, 8));
        return birth == null ? "" : age(birth);
    }

    private static String age(int[] birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < birth[1] || (month == birth[1] && now.get(Calendar.DAY_OF_MONTH) < birth[2])) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }
}
