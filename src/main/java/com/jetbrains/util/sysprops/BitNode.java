/*
 * The owner type that PropertyFetcher and PropertyGetter hold; they use nothing of it but the type.
 */
package com.jetbrains.util.sysprops;

class BitNode {
}
