{"coupons":[{"code":"SAVE500","amount":500,"expiry_hours":48}]}
