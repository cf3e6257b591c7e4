# A shop: customers and their orders.
table
	name = CUSTOMERS
	x = 20
	y = 20
	column = ID BIGINT NOT NULL
	column = NAME VARCHAR(100)
	key = ID
end

table
	name = ORDERS
	x = 360
	y = 160
	column = ID BIGINT NOT NULL
	column = CUSTOMER_ID BIGINT NOT NULL
	column = TOTAL DECIMAL(10,2)
	key = ID
end

reference
	from = ORDERS
	to = CUSTOMERS
	key = CUSTOMER_ID
end
