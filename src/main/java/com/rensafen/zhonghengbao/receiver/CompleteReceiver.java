/*
 * An empty class that declares no fields, methods or behavior.
 */
package com.rensafen.zhonghengbao.receiver;

public class CompleteReceiver {
}
