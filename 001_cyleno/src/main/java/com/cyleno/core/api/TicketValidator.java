package com.cyleno.core.api;

import org.openide.util.NbBundle;

/**
 * Checks tickets against the rules of their ticket config: numbers in the
 * range of their pool, no repeated number within a single pool (a pool per
 * position allows repeats), bonus numbers from the main pool not repeating a
 * main number. Masked positions are valid.
 */
public final class TicketValidator {

    private final TicketConfig config;

    TicketValidator(TicketConfig config) {
        this.config = config;
    }

    /** The validator of the current lottery's tickets. */
    public static TicketValidator createDefault() {
        return Lottery.getCurrent().getLookup().lookup(TicketValidator.class);
    }

    public ValidationResult validate(Ticket ticket) {
        return check(ticket);
    }

    public boolean isValid(TicketBuffer ticket) {
        return check(ticket).isValid();
    }

    ValidationResult check(TicketNumbers t) {
        if (t.getMainNumberCount() != config.getMainNumberCount() || t.getBonusNumberCount() != config.getBonusNumberCount()) {
            return invalid("ERR_WrongCount", config.getMainNumberCount(), config.getBonusNumberCount()); // NOI18N
        }
        int min = config.getMinNumber();
        int max = config.getMaxNumber();
        for (int i = 0; i < t.getMainNumberCount(); i++) {
            int n = t.getNumberAt(i);
            if (config.isMaskedNumber(n)) {
                continue;
            }
            if (n < min || n > max) {
                return invalid("ERR_OutOfRange", n, min, max); // NOI18N
            }
            if (config.isSingleMainPool()) {
                for (int j = 0; j < i; j++) {
                    if (t.getNumberAt(j) == n) {
                        return invalid("ERR_Duplicate", n); // NOI18N
                    }
                }
            }
        }
        for (int i = 0; i < t.getBonusNumberCount(); i++) {
            int b = t.getBonusAt(i);
            if (!config.isInBonusRange(i, b)) {
                return invalid("ERR_BonusOutOfRange", b, config.getMinBonus(i), config.getMaxBonus(i)); // NOI18N
            }
            String pool = config.getBonusNumberPoolId(i);
            for (int j = 0; j < i; j++) {
                if (t.getBonusAt(j) == b && pool.equals(config.getBonusNumberPoolId(j))) {
                    return invalid("ERR_DuplicateBonus", b); // NOI18N
                }
            }
            if (TicketConfig.MAIN_POOL.equals(pool) && config.isSingleMainPool()) {
                for (int j = 0; j < t.getMainNumberCount(); j++) {
                    if (t.getNumberAt(j) == b) {
                        return invalid("ERR_BonusIsMain", b); // NOI18N
                    }
                }
            }
        }
        return ValidationResult.VALID;
    }

    private static ValidationResult invalid(String key, Object... args) {
        return new ValidationResult(NbBundle.getMessage(TicketValidator.class, key, args));
    }
}
