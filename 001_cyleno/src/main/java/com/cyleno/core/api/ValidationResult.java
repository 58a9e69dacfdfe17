package com.cyleno.core.api;

/**
 * The result of validating a ticket or a draw: valid, or invalid with a
 * user-visible message.
 */
public final class ValidationResult {

    static final ValidationResult VALID = new ValidationResult(null);

    private final String message;

    ValidationResult(String message) {
        this.message = message;
    }

    public boolean isValid() {
        return null == message;
    }

    /** The reason why the ticket is invalid; null when valid. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return isValid() ? "valid" : message; // NOI18N
    }
}
